package com.syvanex.busforpassengers.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON转实体：每个键写入同名字段（字段均为String），缺少的键和null保持为null，多余的键忽略。
 */
public class JSONHelper {

    public static <T> T parseObject(String json, Class<T> cls) throws JSONException {
        return parseObject(new JSONObject(json), cls);
    }

    public static <T> T parseObject(JSONObject json, Class<T> cls) throws JSONException {
        try {
            T obj = cls.newInstance();
            for (Field field : cls.getDeclaredFields()) {
                String name = field.getName();
                if (!Modifier.isStatic(field.getModifiers()) && json.has(name) && !json.isNull(name)) {
                    field.setAccessible(true);
                    field.set(obj, String.valueOf(json.get(name)));
                }
            }
            return obj;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new JSONException(e.toString());
        }
    }
}
