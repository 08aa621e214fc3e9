/*
 * Builds a map from a scanned string by splitting it with ChatConstants.EMPTY_VALUE and splitting
 * each of the first two pieces again. It stores index 1 of the first under that constant as key
 * and index 1 of the second under "uid". Too few pieces make the array reads throw.
 */
package com.welravio.util;

import java.util.HashMap;
import java.util.Map;

public class UrlParamParser {
    /**
     * Extracts two parameters from a scanned result string.
     */
    public static Map<String, String> parseParams(String result) {
        String[] raw = result.replace(ChatConstants.EMPTY_VALUE, ChatConstants.EMPTY_VALUE).split(ChatConstants.EMPTY_VALUE);
        Map<String, String> values = new HashMap<String, String>();
        String[] corpRaw = raw[0].split(ChatConstants.EMPTY_VALUE);
        values.put(ChatConstants.EMPTY_VALUE, corpRaw[1]);
        String[] userRaw = raw[1].split(ChatConstants.EMPTY_VALUE);
        values.put("uid", userRaw[1]);
        return values;
    }
}
