/*
 * Stores a list of strings or integers in SharedPreferences as one string whose items are joined
 * by "&", and reads it back by splitting on that same separator. The put methods only write into
 * the given Editor and return it, so the caller still has to commit or apply it. The get methods
 * read straight from the preferences, and a missing key reads as "", which yields an empty list.
 */
package com.solvinia.common.util;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SharedPrefsLists {
    static final String SEPARATOR = "&";

    public static List<String> getStringList(SharedPreferences preferences,String key) {
        String str = preferences.getString(key, "");
        List<String> lists = new ArrayList<String>();
        if (str != null&&!"".equals(str)) {
            // Splitting "a&&b" gives "a", "", "b"; the empty piece is dropped below, so the result
            // is ["a", "b"].
            String[] ls = str.split(SEPARATOR);
            Log.v("save", ""+ls.length);
            for (String s : ls) {
            	if(s!=null&&!"".equals(s)){
            	lists.add(s);
            	Log.v("loadstr", s);
            	}
            }
        }
        Log.v("save", str);
        return lists;
    }
    public static Editor putStringList(Editor edits, String key, List<String> lists) {
        // A null list leaves the key untouched; an empty list stores "", which reads back empty.
        if (lists != null) {
            String s = "";
            int size = lists.size();
            // Every item except the last is followed by the separator, so ["a", "b", "c"] becomes
            // "a&b&c".
            for (int i = 0; i < size; i++) {
                if (i == size - 1) {
                    s += lists.get(i).toString();
                }else{
                    s += lists.get(i).toString();
                    s += SEPARATOR;
                }
                Log.v("savestr", s);
            }
            edits.putString(key, s);
            
        }
	return edits;
    }

    public static List<Integer> getIntList(SharedPreferences preferences,String key) {
        String str = preferences.getString(key, "");
        List<Integer> lists = new ArrayList<Integer>();

        if (str != null&&!"".equals(str)) {
            // "1&2&3" reads back as [1, 2, 3]. Each piece goes through Integer.parseInt, which
            // throws NumberFormatException on text that is not a whole number.
            String[] ls = str.split(SEPARATOR);
            Log.v("loadint", ""+ls.length);
            for (String s : ls) {
            	if(s!=null){
            		lists.add(Integer.parseInt(s));
            		Log.v("loadint", s);
            	}
            }
        }

        Log.v("loadint", str);
        return lists;
    }
    public static Editor putIntList(Editor edit, String key, List<Integer> lists) {
        Log.v("saveint", ""+(lists == null ? 0 : lists.size()));
        if (lists != null) {
            String s = "";
            int size = lists.size();
            for (int i = 0; i < size; i++) {
                if (i == size - 1) {
                    s += String.valueOf(lists.get(i));
                } else {
                    s += String.valueOf(lists.get(i));
                    s += SEPARATOR;
                }
                Log.v("saveint", s);
            }
            edit.putString(key, s);
        }
      return edit;
    }

}
