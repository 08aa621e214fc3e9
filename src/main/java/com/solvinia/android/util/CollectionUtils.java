/*
 * Null-tolerant helpers over collections: emptiness checks, comma joining and splitting, and
 * copies into new lists. split gives back what join wrote only while no item's text contains a
 * comma.
 */
package com.solvinia.android.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public class CollectionUtils {

	private static final String SEPARATOR = ",";

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return !isEmpty(collection);
	}

	/** The items of a string that join wrote; null for a null or empty string. */
	public static String[] split(String joined) {
		if (joined == null || joined.length() == 0) {
			return null;
		}
		// String.split drops trailing empty strings, so "a,b," gives {"a", "b"}.
		return joined.split(SEPARATOR);
	}

	public static String join(Collection<?> items) {
		StringBuilder builder = new StringBuilder();
		if (items != null) {
			for (Object item : items) {
				if (builder.length() > 0) {
					builder.append(SEPARATOR);
				}
				// StringBuilder.append turns a null item into "null"; a null or empty collection
				// gives "".
				builder.append(item);
			}
		}
		return builder.toString();
	}

	public static List<String> toStringList(Collection<?> items) {
		List<String> strings = new ArrayList<String>();
		if (items != null) {
			for (Object item : items) {
				strings.add(String.valueOf(item));
			}
		}
		return strings;
	}

	public static <T> List<T> toList(Collection<T> items) {
		return items == null ? new ArrayList<T>() : new ArrayList<T>(items);
	}

	/** The items as strings, each once, in their first order. */
	public static List<String> distinct(Collection<?> items) {
		// The LinkedHashSet drops repeats and keeps first-seen order, e.g. [b, a, b] gives [b, a].
		return new ArrayList<String>(new LinkedHashSet<String>(toStringList(items)));
	}
}
