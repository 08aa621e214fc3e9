/*
 * Turns database cursor rows into lists of beans, each row parsed by readFromCursor called on a
 * prototype instance and cast to the caller's type, with rows that parse to null dropped. The
 * section variants require every bean to implement IAlphabetSection. While copying, they insert a
 * header item before the beans of '#' and of each rising letter A to Z, and record each header's
 * list position in an optional map keyed by that character.
 */
package com.solvinia.android.bean;

import android.database.Cursor;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * bean read from a db cursor
 * 
 */
public abstract class BaseBeanDB extends ServerBean {

	/**
	 * Builds a bean from the cursor's current row and must not move the cursor, since the readers
	 * advance it themselves after each call; returning null makes them skip the row.
	 */
	public abstract BaseBeanDB readFromCursor(Cursor cursor);

	public static <T extends BaseBeanDB> List<T> readListFromCursor(
			Cursor cursor, T t) {
		return readListFromCursor(cursor, t, false);
	}

	public static <T extends BaseBeanDB> List<T> readListFromCursor(
			Cursor cursor, T t, boolean reverse) {
		// A null cursor only prints a stack trace, so callers get null back rather than an empty
		// list; the cursor is never closed here.
		List<T> result = null;
		if (cursor == null) {
			new IllegalStateException("readListFromCursor cursor null")
					.printStackTrace();
		} else {
			result = new LinkedList<T>();
			if (!reverse) {
				cursor.moveToFirst(); // 移到第一行，index = 0
				while (cursor.isAfterLast() == false) { // 循环至最后，index = count
					@SuppressWarnings("unchecked")
					T b = (T) t.readFromCursor(cursor);
					if (b != null) {
						result.add(b);
					}
					cursor.moveToNext();
				}
			} else {
				// Walks from the last row back until before-first, giving rows in descending
				// cursor order; an empty cursor yields an empty list in either direction.
				cursor.moveToLast(); // 重置下标 index = count - 1
				while (cursor.isBeforeFirst() == false) { // 循环至最开始，index = -1
					@SuppressWarnings("unchecked")
					T b = (T) t.readFromCursor(cursor);
					if (b != null) {
						result.add(b);
					}
					cursor.moveToPrevious(); // 前滚
				}
			}
		}

		return result;
	}

	public static <T extends BaseBeanDB> List<T> readListSectionFromCursor(
			Cursor cursor, T t, Map<String, Integer> map) {
		List<T> result = null;
		if (cursor == null) {
			new IllegalStateException("readListFromCursor cursor null")
					.printStackTrace();
		} else {
			result = new ArrayList<T>();

			boolean hasHashSection = false;
			int section = 0, backSection;

			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				@SuppressWarnings("unchecked")
				T b = (T) t.readFromCursor(cursor);
				if (b != null) {
					// Throws ClassCastException if a non-null bean does not implement
					// IAlphabetSection.
					IAlphabetSection ia = (IAlphabetSection) b;
					backSection = ia.getSection();
					// Only '#' and A to Z can open a header; any other section is appended with no
					// header.
					if (backSection == '#'
							|| (backSection >= 'A' && backSection <= 'Z')) {
						// '#' resets section to 0, and its one header per call, tracked by
						// hasHashSection, then sets section to '#', so the next letter, being
						// above '#', still opens its own header.
						if (backSection == '#') {
							section = 0;
						}
						if (backSection == '#') {
							if (!hasHashSection) {
								hasHashSection = true;

								String sectionString = Character
										.toString((char) backSection);
								if (map != null) {
									map.put(sectionString, result.size());
								}

								IAlphabetSection ia_section = ia
										.instanceSectionItem();
								ia_section
										.setSectionType(1);
								ia_section.setSectionText(sectionString);

								section = backSection;

								result.add((T) ia_section);

							}
						} else if (section < backSection) {
							// A letter opens a header only when it is above the current section,
							// so input should arrive grouped in ascending order. Example: sections
							// #, #, A, A, B give header # at 0, two beans, header A at 3, two
							// beans, header B at 6, one bean, and the map holds # to 0, A to 3, B
							// to 6.
							String sectionString = Character
									.toString((char) backSection);
							if (map != null) {
								map.put(sectionString, result.size());
							}

							IAlphabetSection ia_section = ia
									.instanceSectionItem();
							ia_section
									.setSectionType(1);
							ia_section.setSectionText(sectionString);

							section = backSection;

							result.add((T) ia_section);

						}
					}

					// The bean follows any header just added for it.
					result.add(b);
				}
				cursor.moveToNext();
			}
		}
		return result;
	}

	/**
	 * 列表按A~Z 插入分组项，返回新的List<T>
	 */
	public static <T extends BaseBeanDB> List<T> readListSectionFromList(
			List<T> list, T t, Map<String, Integer> map) {
		// Same grouping as readListSectionFromCursor but read from a list; null entries are
		// skipped and the input list is not modified.
		List<T> result = new ArrayList<T>();

		boolean hasHashSection = false;
		int section = 0, backSection;

		for (T b : list) {
			if (b != null) {
				IAlphabetSection ia = (IAlphabetSection) b;
				backSection = ia.getSection();
				if (backSection == '#'
						|| (backSection >= 'A' && backSection <= 'Z')) {
					if (backSection == '#') {
						section = 0;
					}

					if (backSection == '#') {
						if (!hasHashSection) {
							hasHashSection = true;

							String sectionString = Character
									.toString((char) backSection);

							if (map != null) {
								map.put(sectionString, result.size());
							}

							IAlphabetSection ia_section = ia
									.instanceSectionItem();
							ia_section
									.setSectionType(1);
							ia_section.setSectionText(sectionString);

							section = backSection;

							result.add((T) ia_section);

						}
					} else if (section < backSection) {
						String sectionString = Character
								.toString((char) backSection);
						if (map != null) {
							map.put(sectionString, result.size());
						}

						IAlphabetSection ia_section = ia
								.instanceSectionItem();
						ia_section.setSectionType(1);
						ia_section.setSectionText(sectionString);

						section = backSection;

						result.add((T) ia_section);

					}
				}

				result.add(b);
			}
		}

		return result;
	}
}
