/*
 * Wraps one shared Gson instance for plain conversion and for lists of TraceEntity or TraceDetail.
 */
package com.quarinor.mobilecbb.sport.tools;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarinor.mobilecbb.sport.orm.model.TraceDetail;
import com.quarinor.mobilecbb.sport.orm.model.TraceEntity;

import java.util.ArrayList;
import java.util.List;

public class GsonUtil {
    public static Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T toObject(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static List<TraceEntity> convertToEntity(String json) {
        // Null or empty input gives an empty ArrayList rather than a parse attempt, so callers can
        // iterate the result.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<TraceEntity>();
        }
        // The anonymous TypeToken subclass keeps the element type, so Gson builds TraceEntity
        // objects rather than generic maps.
        return gson.fromJson(json, new TypeToken<List<TraceEntity>>() {
        }.getType());
    }

    public static List<TraceDetail> convertToDetail(String json) {
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<TraceDetail>();
        }
        return gson.fromJson(json, new TypeToken<List<TraceDetail>>() {
        }.getType());
    }
}
