package com.solvinia.common.util;

import com.solvinia.android.util.JsonUtil;

/**
 * Name kept for the callers under common; the work is done by JsonUtil.
 */
public class JsonUtils {

	/** Returns null when the text cannot be parsed. */
	public static <T> T fromJson(String json, Class<T> clazz) {
		return JsonUtil.fromJson(json, clazz);
	}

	public static String toJson(Object bean) {
		return JsonUtil.toJson(bean);
	}
}
