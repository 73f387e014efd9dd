/*
 * Wraps one shared Gson instance. Both parse methods log the exception message and return null
 * instead of throwing, so callers must check for null; toJsonFromList lets any exception pass.
 */
package com.mibelix.frame.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson常用转换，解析失败返回null
 */
public class GsonQuick {
	private static final Gson gson = new Gson();

	public static <T> T fromJsontoBean(String json, Class<T> cls) {
		try {
			return gson.fromJson(json, cls);
		} catch (Exception e) {
			LogUtils.d("fromJsontoBean error: " + e.getMessage());
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> toList(String json, Class<T> cls) {
		try {
			// getParameterized builds the runtime type List<cls>, so Gson creates elements of cls
			// rather than generic maps.
			return (List<T>) gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
		} catch (Exception e) {
			LogUtils.d("toList error: " + e.getMessage());
			return null;
		}
	}

	public static String toJsonFromList(List<?> list) {
		return gson.toJson(list);
	}
}
