package com.solvinia.android.util;

/**
 * Array helpers.
 */
public class ArrayUtils {

	/** first followed by second in one new array, e.g. {"a"} and {"b", "c"} give {"a", "b", "c"}. */
	public static String[] merge(String[] first, String[] second) {
		String[] result = new String[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}
}
