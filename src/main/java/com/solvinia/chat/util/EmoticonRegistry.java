/*
 * Builds fixed lookup tables for inline emoticons, gif stickers and gif thumbnail icons when the
 * class is first used. Each table is a map keyed by a numeric string, plus a list of the same
 * Emoticon objects sorted by Emoticon's natural order. EmoticonMessages searches the lists with
 * indexOf, so the lists, not the maps, drive text parsing and rendering. Display names come from
 * two string-array resources read through AppContextHolder, so the application context must be
 * available before anything touches this class.
 */
package com.solvinia.chat.util;

import com.solvinia.android.util.AppContextHolder;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmoticonRegistry {
	/**
	 * 初始化表情图标
	 */
	public static Map<String, Emoticon> emoticonMap = new HashMap<String, Emoticon>();
	/**
	 * Each map and its list are filled once, in the static block below. A later change to a map is
	 * not reflected in its list.
	 */
	public static List<Emoticon> emoticonList = new ArrayList<Emoticon>();
	/**
	 * 初始化gif
	 */
	public static Map<String, Emoticon> gifMap = new HashMap<String, Emoticon>();
	/**
	 * Used both when building outgoing type 5 items and by loadGif when rendering.
	 */
	public static List<Emoticon> gifList = new ArrayList<Emoticon>();
	/**
	 * 初始化gif显示图标
	 */
	public static Map<String, Emoticon> iconMap = new HashMap<String, Emoticon>();
	/**
	 * The icons reuse gifNames and the gif keys, so a gif and its icon share a name and differ
	 * only in their resource.
	 */
	public static List<Emoticon> iconList = new ArrayList<Emoticon>();

	/**
	 * Read during class initialization, in field order, before the static block runs. The array
	 * must hold at least 42 names, or the block fails with an index error and the class cannot
	 * load.
	 */
	private static String emoNames[] = AppContextHolder.getContext().getResources().getStringArray(R.array.emo_noral);
	/**
	 * Needs at least 15 names, and each name is used twice: once for a gif and once for its icon.
	 */
	private static String gifNames[] = AppContextHolder.getContext().getResources().getStringArray(R.array.emo_gif);

	static {
		// Keys "0" to "41" map to face0 to face41 with the name at the same index; the key, the
		// name index and the resource must stay aligned when one is added.
		emoticonMap.put("0", new Emoticon("0", emoNames[0], R.raw.face0));
		emoticonMap.put("1", new Emoticon("1", emoNames[1], R.raw.face1));
		emoticonMap.put("2", new Emoticon("2", emoNames[2], R.raw.face2));
		emoticonMap.put("3", new Emoticon("3", emoNames[3], R.raw.face3));
		emoticonMap.put("4", new Emoticon("4", emoNames[4], R.raw.face4));
		emoticonMap.put("5", new Emoticon("5", emoNames[5], R.raw.face5));
		emoticonMap.put("6", new Emoticon("6", emoNames[6], R.raw.face6));
		emoticonMap.put("7", new Emoticon("7", emoNames[7], R.raw.face7));
		emoticonMap.put("8", new Emoticon("8", emoNames[8], R.raw.face8));
		emoticonMap.put("9", new Emoticon("9", emoNames[9], R.raw.face9));
		emoticonMap.put("10", new Emoticon("10", emoNames[10], R.raw.face10));
		emoticonMap.put("11", new Emoticon("11", emoNames[11], R.raw.face11));
		emoticonMap.put("12", new Emoticon("12", emoNames[12], R.raw.face12));
		emoticonMap.put("13", new Emoticon("13", emoNames[13], R.raw.face13));
		emoticonMap.put("14", new Emoticon("14", emoNames[14], R.raw.face14));
		emoticonMap.put("15", new Emoticon("15", emoNames[15], R.raw.face15));
		emoticonMap.put("16", new Emoticon("16", emoNames[16], R.raw.face16));
		emoticonMap.put("17", new Emoticon("17", emoNames[17], R.raw.face17));
		emoticonMap.put("18", new Emoticon("18", emoNames[18], R.raw.face18));
		emoticonMap.put("19", new Emoticon("19", emoNames[19], R.raw.face19));
		emoticonMap.put("20", new Emoticon("20", emoNames[20], R.raw.face20));
		emoticonMap.put("21", new Emoticon("21", emoNames[21], R.raw.face21));
		emoticonMap.put("22", new Emoticon("22", emoNames[22], R.raw.face22));
		emoticonMap.put("23", new Emoticon("23", emoNames[23], R.raw.face23));
		emoticonMap.put("24", new Emoticon("24", emoNames[24], R.raw.face24));
		emoticonMap.put("25", new Emoticon("25", emoNames[25], R.raw.face25));
		emoticonMap.put("26", new Emoticon("26", emoNames[26], R.raw.face26));
		emoticonMap.put("27", new Emoticon("27", emoNames[27], R.raw.face27));
		emoticonMap.put("28", new Emoticon("28", emoNames[28], R.raw.face28));
		emoticonMap.put("29", new Emoticon("29", emoNames[29], R.raw.face29));
		emoticonMap.put("30", new Emoticon("30", emoNames[30], R.raw.face30));
		emoticonMap.put("31", new Emoticon("31", emoNames[31], R.raw.face31));
		emoticonMap.put("32", new Emoticon("32", emoNames[32], R.raw.face32));
		emoticonMap.put("33", new Emoticon("33", emoNames[33], R.raw.face33));
		emoticonMap.put("34", new Emoticon("34", emoNames[34], R.raw.face34));
		emoticonMap.put("35", new Emoticon("35", emoNames[35], R.raw.face35));
		emoticonMap.put("36", new Emoticon("36", emoNames[36], R.raw.face36));
		emoticonMap.put("37", new Emoticon("37", emoNames[37], R.raw.face37));
		emoticonMap.put("38", new Emoticon("38", emoNames[38], R.raw.face38));
		emoticonMap.put("39", new Emoticon("39", emoNames[39], R.raw.face39));
		emoticonMap.put("40", new Emoticon("40", emoNames[40], R.raw.face40));
		emoticonMap.put("41", new Emoticon("41", emoNames[41], R.raw.face41));

		// Gif keys start at 0 while the resources are numbered from hu1, so key "0" is hu1 and key
		// "14" is hu15.
		gifMap.put("0", new Emoticon("0", gifNames[0], R.raw.hu1));
		gifMap.put("1", new Emoticon("1", gifNames[1], R.raw.hu2));
		gifMap.put("2", new Emoticon("2", gifNames[2], R.raw.hu3));
		gifMap.put("3", new Emoticon("3", gifNames[3], R.raw.hu4));
		gifMap.put("4", new Emoticon("4", gifNames[4], R.raw.hu5));
		gifMap.put("5", new Emoticon("5", gifNames[5], R.raw.hu6));
		gifMap.put("6", new Emoticon("6", gifNames[6], R.raw.hu7));
		gifMap.put("7", new Emoticon("7", gifNames[7], R.raw.hu8));
		gifMap.put("8", new Emoticon("8", gifNames[8], R.raw.hu9));
		gifMap.put("9", new Emoticon("9", gifNames[9], R.raw.hu10));
		gifMap.put("10", new Emoticon("10", gifNames[10], R.raw.hu11));
		gifMap.put("11", new Emoticon("11", gifNames[11], R.raw.hu12));
		gifMap.put("12", new Emoticon("12", gifNames[12], R.raw.hu13));
		gifMap.put("13", new Emoticon("13", gifNames[13], R.raw.hu14));
		gifMap.put("14", new Emoticon("14", gifNames[14], R.raw.hu15));

		// Same offset as the gifs: key "0" is ic_hu1 and key "14" is ic_hu15.
		iconMap.put("0", new Emoticon("0", gifNames[0], R.raw.ic_hu1));
		iconMap.put("1", new Emoticon("1", gifNames[1], R.raw.ic_hu2));
		iconMap.put("2", new Emoticon("2", gifNames[2], R.raw.ic_hu3));
		iconMap.put("3", new Emoticon("3", gifNames[3], R.raw.ic_hu4));
		iconMap.put("4", new Emoticon("4", gifNames[4], R.raw.ic_hu5));
		iconMap.put("5", new Emoticon("5", gifNames[5], R.raw.ic_hu6));
		iconMap.put("6", new Emoticon("6", gifNames[6], R.raw.ic_hu7));
		iconMap.put("7", new Emoticon("7", gifNames[7], R.raw.ic_hu8));
		iconMap.put("8", new Emoticon("8", gifNames[8], R.raw.ic_hu9));
		iconMap.put("9", new Emoticon("9", gifNames[9], R.raw.ic_hu10));
		iconMap.put("10", new Emoticon("10", gifNames[10], R.raw.ic_hu11));
		iconMap.put("11", new Emoticon("11", gifNames[11], R.raw.ic_hu12));
		iconMap.put("12", new Emoticon("12", gifNames[12], R.raw.ic_hu13));
		iconMap.put("13", new Emoticon("13", gifNames[13], R.raw.ic_hu14));
		iconMap.put("14", new Emoticon("14", gifNames[14], R.raw.ic_hu15));

		// HashMap values come out in no fixed order, so sorting gives each list a stable order
		// defined by Emoticon.compareTo. Lookups by indexOf do not depend on that order, but
		// positions in the list do.
		emoticonList.addAll(emoticonMap.values());
		Collections.sort(emoticonList);
		gifList.addAll(gifMap.values());
		Collections.sort(gifList);
		iconList.addAll(iconMap.values());
		Collections.sort(iconList);
	}
}
