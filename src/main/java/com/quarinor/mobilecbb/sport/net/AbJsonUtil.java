/*
 * Converts lists to and from JSON, creating a new Gson on each call. fromJson takes a TypeToken so
 * that the element type survives erasure.
 */
package com.quarinor.mobilecbb.sport.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 列表与 JSON 互转
 */
public class AbJsonUtil {

    public static String toJson(List<?> list) {
        return new Gson().toJson(list);
    }

    public static List<?> fromJson(String json, TypeToken<?> typeToken) {
        return new Gson().fromJson(json, typeToken.getType());
    }
}
