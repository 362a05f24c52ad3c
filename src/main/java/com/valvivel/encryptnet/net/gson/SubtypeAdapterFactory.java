/*
 * Registration fills two maps kept as exact inverses of each other. When Gson needs an adapter for
 * exactly the base type, create resolves one delegate adapter per registered subtype. Reading
 * parses the whole value into a tree and picks the delegate by its label, while writing picks it
 * by the value's runtime class and adds the label when the delegate's tree lacks it.
 */
package com.valvivel.encryptnet.net.gson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes a base type as one of its registered subtypes, chosen by a label in a field of
 * the JSON object (e.g. {@code "type": "text"}). The label field stays in the object both ways, so
 * a subtype may keep it in a field of its own.
 */
public final class SubtypeAdapterFactory<T> implements TypeAdapterFactory {
    private final Class<T> baseType;
    private final String typeField;
    private final Map<String, Class<? extends T>> labelToSubtype = new LinkedHashMap<>();
    private final Map<Class<?>, String> subtypeToLabel = new LinkedHashMap<>();

    private SubtypeAdapterFactory(Class<T> baseType, String typeField) {
        if (baseType == null || typeField == null) {
            throw new NullPointerException();
        }
        this.baseType = baseType;
        this.typeField = typeField;
    }

    public static <T> SubtypeAdapterFactory<T> of(Class<T> baseType, String typeField) {
        return new SubtypeAdapterFactory<>(baseType, typeField);
    }

    public SubtypeAdapterFactory<T> registerSubtype(Class<? extends T> subtype, String label) {
        if (subtype == null || label == null) {
            throw new NullPointerException();
        }
        // Checking both maps keeps them inverse: after (A, "text"), both (B, "text") and (A,
        // "image") throw.
        if (labelToSubtype.containsKey(label) || subtypeToLabel.containsKey(subtype)) {
            throw new IllegalArgumentException("types and labels must be unique");
        }
        labelToSubtype.put(label, subtype);
        subtypeToLabel.put(subtype, label);
        return this;
    }

    @Override
    public <R> TypeAdapter<R> create(Gson gson, TypeToken<R> type) {
        // Only the exact raw type is handled; for anything else, null lets Gson try its other
        // factories.
        if (type.getRawType() != baseType) {
            return null;
        }
        // These maps are built at create time, so a subtype registered after this adapter is
        // created is not seen by it.
        final Map<String, TypeAdapter<?>> labelToDelegate = new LinkedHashMap<>();
        final Map<Class<?>, TypeAdapter<?>> subtypeToDelegate = new LinkedHashMap<>();
        for (Map.Entry<String, Class<? extends T>> entry : labelToSubtype.entrySet()) {
            // getDelegateAdapter skips this factory, so each subtype gets the adapter the
            // remaining factories would build.
            TypeAdapter<?> delegate = gson.getDelegateAdapter(this, TypeToken.get(entry.getValue()));
            labelToDelegate.put(entry.getKey(), delegate);
            subtypeToDelegate.put(entry.getValue(), delegate);
        }

        // The returned adapter is wrapped by nullSafe, so a JSON null reads as null and a null
        // value writes null before these methods run.
        return new TypeAdapter<R>() {
            @Override
            public R read(JsonReader in) throws IOException {
                // Parsing the whole value first lets the label sit anywhere among the fields.
                JsonElement element = Streams.parse(in);
                if (element.isJsonNull()) {
                    return null;
                }
                JsonElement labelElement = element.getAsJsonObject().get(typeField);
                if (labelElement == null || labelElement.isJsonNull()) {
                    throw new JsonParseException("cannot read " + baseType + " without a field named " + typeField);
                }
                // A number label is accepted as its text, e.g. 3 selects the subtype registered as
                // "3".
                String label = labelElement.getAsString();
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) labelToDelegate.get(label);
                if (delegate == null) {
                    throw new JsonParseException("cannot read " + baseType + " subtype named " + label
                            + "; did you forget to register a subtype?");
                }
                return delegate.fromJsonTree(element);
            }

            @Override
            public void write(JsonWriter out, R value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                // Lookup is by exact class: an unregistered subclass of a registered subtype fails
                // below.
                Class<?> srcType = value.getClass();
                String label = subtypeToLabel.get(srcType);
                @SuppressWarnings("unchecked")
                TypeAdapter<R> delegate = (TypeAdapter<R>) subtypeToDelegate.get(srcType);
                if (delegate == null) {
                    throw new JsonParseException("cannot write " + srcType.getName()
                            + "; did you forget to register a subtype?");
                }
                // If the delegate writes something other than an object, such as a string, no
                // label is added.
                JsonElement tree = delegate.toJsonTree(value);
                if (tree.isJsonObject()) {
                    JsonObject object = tree.getAsJsonObject();
                    JsonElement current = object.get(typeField);
                    // Only an absent or null field gets the registered label; a label the value
                    // set itself is written unchanged, even if it names another subtype.
                    if (current == null || current.isJsonNull()) {
                        object.add(typeField, new JsonPrimitive(label));
                    }
                }
                Streams.write(tree, out);
            }
        }.nullSafe();
    }
}
