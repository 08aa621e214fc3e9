package com.solvinia.common.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtil {
	
	public static String encodeLastSegment(String url){
		if(!TextUtils.isEmpty(url) && url.contains("/")){
			String prefix = url.substring(0, url.lastIndexOf("/")+1);
			String segment = url.substring(url.lastIndexOf("/")+1);
			try {
				segment = URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return  prefix + segment;
		}
		return url;
	}

}
