/*
 * Supplies Retrofit with JSON body converters that share one Gson instance: for each declared type
 * it looks up a Gson TypeAdapter and wraps it in a request or response converter. Annotations are
 * ignored and neither method returns null, so once registered this factory answers for every body
 * type and later factories are not asked.
 */
package com.valvivel.encryptnet.net.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class EncryptConverterFactory extends Converter.Factory {
    public static EncryptConverterFactory create(Gson gson) {
        // Fails when the factory is set up rather than on the first converted call.
        if (gson == null) {
            throw new NullPointerException("gson == null");
        }
        return new EncryptConverterFactory(gson);
    }

    private final Gson gson;

    private EncryptConverterFactory(Gson gson) {
        this.gson = gson;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new JsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new JsonResponseBodyConverter<>(gson, adapter);
    }
}
