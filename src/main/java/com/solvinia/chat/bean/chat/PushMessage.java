/*
 * Push payload with a public map from string keys to integers and an int type, both bound by field
 * name.
 */
package com.solvinia.chat.bean.chat;

import com.solvinia.android.bean.auth.ServerBean;

import java.util.HashMap;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PushMessage extends ServerBean {
	
	public HashMap<String, Integer> contact;
	
	public int type;

	

}
