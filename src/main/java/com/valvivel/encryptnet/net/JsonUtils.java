package com.valvivel.encryptnet.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.quaranix.valvivel.utils.DebugUtils;

/**
 * JSON helpers for logging the traffic with the app server.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();
    private static final Gson PRETTY_GSON = new GsonBuilder().setPrettyPrinting().serializeNulls().create();

    /**
     * Traffic is logged in debug builds only.
     */
    public static boolean isDebugEnabled() {
        return DebugUtils.isDebug();
    }

    /**
     * The JSON indented for reading; text that is not JSON comes back unchanged.
     */
    public static String prettyPrintJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            return PRETTY_GSON.toJson(element);
        } catch (JsonParseException e) {
            return json;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
