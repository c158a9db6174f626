/*
 * Converts objects to and from JSON through one shared Gson instance. The list and map readers
 * build their full generic target type, so the parsed values come back typed instead of as Gson's
 * default maps.
 */
package com.daldavan.shenzhenheadline.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class GsonUtil {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static <T> List<T> GsonToList(String json, Class<T> cls) {
        // getParameterized builds List<cls> at run time, so each element is parsed as cls.
        return gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }

    public static Map<String, String> GsonToMaps(String json) {
        return gson.fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
    }
}
