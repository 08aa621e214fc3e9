/*
 * Wraps one private SharedPreferences file, named by prefName, behind a lazily created singleton.
 * getInstance stores the caller's context in a static field on every call and falls back to the
 * application context when given null. Every later read and write opens the file through that
 * stored context. Writes commit at once, one commit per value, and reads return fixed defaults
 * when a key is absent.
 */
package com.solvinia.chat.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvinia.android.util.AppContextHolder;

public class PreferenceStore {
	/**
	 * Shared by the single instance and replaced on every getInstance call, so the context from
	 * the most recent call is the one all later calls use.
	 */
	private static Context context;
	private String prefName = "solviniaShare";
	private static PreferenceStore instance;

	private PreferenceStore() {
	}

	public static PreferenceStore getInstance(Context context) {
		PreferenceStore.context = context;
		if (null == instance) {
			instance = new PreferenceStore();
		}
		// This check comes after the assignment, so a null argument clears the stored context and
		// the application context is used instead.
		if (null == PreferenceStore.context) {
			PreferenceStore.context = AppContextHolder.getContext();
		}
		return instance;
	}


	/**
	 * All values live in the private file "solviniaShare". commit() writes synchronously.
	 */
	public void putString(String key, String value) {
		SharedPreferences share = context.getSharedPreferences(prefName,android.content.Context.MODE_PRIVATE);
		// 保存数据
		share.edit().putString(key, value).commit();
	}

	public void putInt(String key, int value) {
		SharedPreferences share = context.getSharedPreferences(prefName,android.content.Context.MODE_PRIVATE);
		// 保存数据
		share.edit().putInt(key, value).commit();
	}
	
	public void remove(String key) {
		SharedPreferences share = context.getSharedPreferences(prefName,android.content.Context.MODE_PRIVATE);
		// 删除数据
		share.edit().remove(key).commit();
	}
	
	public void putBoolean(String key, boolean value) {
		SharedPreferences share = context.getSharedPreferences(prefName,android.content.Context.MODE_PRIVATE);
		// 保存数据
		share.edit().putBoolean(key, value).commit();
	}

	/**
	 * 读取保存的String.
	 * 
	 * @param key
	 * @return 返回空表示无
	 */
	public String getString(String key) {
		SharedPreferences share = context.getApplicationContext().getSharedPreferences(prefName,android.content.Context.MODE_PRIVATE);
		// A missing key reads as null.
		return share.getString(key, null);
	}

	public int getInt(String key) {
		SharedPreferences share = context.getApplicationContext().getSharedPreferences(prefName,android.content.Context.MODE_PRIVATE);
		// A missing key reads as -1, and getBoolean and getLong return false and 0 the same way,
		// so a stored value equal to the default cannot be told apart from a missing key.
		return share.getInt(key, -1);
	}
	
	public boolean getBoolean(String key) {
		SharedPreferences share = context.getApplicationContext().getSharedPreferences(prefName,android.content.Context.MODE_PRIVATE);
		return share.getBoolean(key, false);
	}

	public void putLong(String key, long value) {
		SharedPreferences share = context.getApplicationContext().getSharedPreferences(prefName,android.content.Context.MODE_PRIVATE);
		// 保存数据
		share.edit().putLong(key, value).commit();
	}

	public long getLong(String key) {
		SharedPreferences share = context.getApplicationContext().getSharedPreferences(prefName,android.content.Context.MODE_PRIVATE);
		return share.getLong(key, 0);
	}

	/**
	 * Writes sv under key and v2 under key + v2Key, so key "bg" with v2Key "_ver" stores the
	 * second value as "bg_ver". The two values are committed as separate edits.
	 */
	public void putStringPair(String key, String sv, String v2, String v2Key) {
		SharedPreferences share = context.getSharedPreferences(prefName,android.content.Context.MODE_PRIVATE);
		// 保存数据
		share.edit().putString(key, sv).commit();
		share.edit().putString(key+v2Key, v2).commit();
	}

	/**
	 * Stores v under key and v2 under the unrelated key k2, each in its own commit.
	 */
	public void putLongAndString(String key, long v, String k2,
			String v2) {
		SharedPreferences share = context.getApplicationContext().getSharedPreferences(prefName,android.content.Context.MODE_PRIVATE);
		// 保存数据
		share.edit().putLong(key, v).commit();
		share.edit().putString(k2, v2).commit();
	}

	/**
	 * Has the same effect as putBoolean.
	 */
	public void putBooleanValue(String key, boolean value) {
		SharedPreferences share = context.getSharedPreferences(prefName,android.content.Context.MODE_PRIVATE);
		// 保存数据
		share.edit().putBoolean(key, value).commit();
	}
	
	/**
	 * Has the same effect as getBoolean.
	 */
	public boolean getBooleanFromApp(String key) {
		SharedPreferences share = context.getApplicationContext().getSharedPreferences(prefName,android.content.Context.MODE_PRIVATE);
		return share.getBoolean(key, false);
	}

}
