package com.minofen.appbasemodule.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public class GsonUtil {
    public static final Gson gson = new Gson();

    /**
     * Unchecked result: type must describe a List, e.g. from a TypeToken.
     */
    public static <T> List<T> getListFromJSON(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
