package com.solvinia.android.util;

import org.codehaus.jackson.JsonLocation;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;

/**
 * JSON to beans and back, through Jackson.
 */
public class JsonUtil {

	private static final String TAG = JsonUtil.class.getSimpleName();

	private static final ObjectMapper mapper = new ObjectMapper();

	static {
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	/** The bean that json holds; throws when json can't be read as one. */
	public static <T> T parseJson(String json, Class<T> clazz) throws JsonParseException {
		try {
			return mapper.readValue(json, clazz);
		} catch (JsonParseException e) {
			throw e;
		} catch (IOException e) {
			throw new JsonParseException(e.getMessage(), JsonLocation.NA, e);
		} catch (RuntimeException e) {
			throw new JsonParseException(String.valueOf(e.getMessage()), JsonLocation.NA, e);
		}
	}

	/** The bean that json holds, or null when it can't be read. */
	public static <T> T fromJson(String json, Class<T> clazz) {
		try {
			return parseJson(json, clazz);
		} catch (JsonParseException e) {
			Logger.w(TAG, "fromJson failed: " + e.getMessage());
			return null;
		}
	}

	public static <T> T parse(String json, Class<T> clazz) {
		return fromJson(json, clazz);
	}

	/** The bean as JSON, or null when it can't be written. */
	public static String toJson(Object bean) {
		try {
			return mapper.writeValueAsString(bean);
		} catch (IOException e) {
			Logger.w(TAG, "toJson failed: " + e.getMessage());
			return null;
		}
	}
}
