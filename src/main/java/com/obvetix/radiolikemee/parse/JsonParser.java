package com.obvetix.radiolikemee.parse;

import com.google.gson.Gson;

/** Gson (de)serialisation of stored objects; a null or empty text gives null. */
public final class JsonParser {

    private static final Gson GSON = new Gson();

    private JsonParser() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}
