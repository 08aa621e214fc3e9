package com.solvinia.common.constants;

import java.util.HashMap;

import android.content.Context;

import com.solvinia.android.util.AppContextHolder;

/**
 * Attachment icons by file extension. Keys are lowercase extensions without the dot, e.g. "docx";
 * values are drawable ids. An extension whose drawable is not in the app has no entry, so callers
 * fall back to their default icon.
 */
public class FileIconConstants {

	private static final String[][] ICON_NAMES = {
			{ "doc", "ic_attach_doc" }, { "docx", "ic_attach_doc" }, { "wps", "ic_attach_doc" },
			{ "xls", "ic_attach_xls" }, { "xlsx", "ic_attach_xls" },
			{ "ppt", "ic_attach_ppt" }, { "pptx", "ic_attach_ppt" },
			{ "pdf", "ic_attach_pdf" },
			{ "txt", "ic_attach_txt" }, { "rtf", "ic_attach_txt" },
			{ "zip", "ic_attach_zip" }, { "rar", "ic_attach_zip" }, { "7z", "ic_attach_zip" },
			{ "jpg", "ic_attach_image" }, { "jpeg", "ic_attach_image" }, { "png", "ic_attach_image" },
			{ "gif", "ic_attach_image" }, { "bmp", "ic_attach_image" },
			{ "mp3", "ic_attach_audio" }, { "amr", "ic_attach_audio" }, { "wav", "ic_attach_audio" },
			{ "mp4", "ic_attach_video" }, { "3gp", "ic_attach_video" }, { "avi", "ic_attach_video" },
			{ "html", "ic_attach_html" }, { "htm", "ic_attach_html" } };

	private static HashMap<String, Integer> iconMap;

	public synchronized static HashMap<String, Integer> getIconMap() {
		if (iconMap == null) {
			Context context = AppContextHolder.getContext();
			HashMap<String, Integer> map = new HashMap<String, Integer>();
			for (String[] entry : ICON_NAMES) {
				int id = context.getResources().getIdentifier(entry[1], "drawable", context.getPackageName());
				if (id != 0) {
					map.put(entry[0], id);
				}
			}
			iconMap = map;
		}
		return iconMap;
	}
}
