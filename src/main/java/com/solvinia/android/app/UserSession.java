/*
 * Holds the signed-in user's session in memory and mirrors most of it to a private preferences
 * file. setInstance installs a session and loads the saved values; saveAuth records a successful
 * authentication, saveLogin the profile details, and each setter updates one field and commits it
 * at once. getUserPrefs and getLoginPrefs both open "info_user", so every key here lives in one
 * file. clearUserPrefs removes only the user and login keys, keeping account, password, auth_pass,
 * first_start and the update time.
 */
package com.solvinia.android.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solvinia.android.bean.auth.AuthRes;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class UserSession {

	protected static final String TAG = UserSession.class.getSimpleName();

	private static UserSession instance;

	public long getServerTimeOffset() {
		return serverTimeOffset;
	}

	public static void setInstance(UserSession userSession, Context context) {
		instance = userSession;
		instance.init(context);
	}

	/**
	 * Throws until setInstance has run, so no caller gets a session whose saved values were never
	 * loaded.
	 */
	public static UserSession getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Cookie instance Null");
		}
		return instance;
	}

	public void init(Context context) {
		Logger.debug(TAG, "initCookie");
		loadAuthPrefs(getUserPrefs(context));
		loadUserPrefs(getLoginPrefs(context));
	}

	protected void loadAuthPrefs(SharedPreferences prefs) {
		// Defaults on first run: first_start true, no check time (-1), no credentials, not
		// authenticated.
		firstStart = prefs.getBoolean("first_start", true);
		autoCheckUpdateTime = prefs.getLong("auto_check_update_time", -1);
		account = prefs.getString("account", null);
		password = prefs.getString("password", null);
		authPass = prefs.getBoolean("auth_pass", false);
	}

	protected void loadUserPrefs(SharedPreferences prefs) {
		// auth login
		userId = prefs.getLong("user_id", 0);

		// user info
		userName = prefs.getString("user_name", null);
		userAvatar = prefs.getString("user_avatar", null);
		loginPass = prefs.getBoolean("login_pass", false);

		// corps id
		corpsIds = new ArrayList<Long>();
		String corpsIdsStr = prefs.getString("corps_id_set", null);
		String[] corpsIdArray = CollectionUtils.split(corpsIdsStr);
		if (corpsIdArray != null) {
			for (String corpId : corpsIdArray) {
				corpsIds.add(Long.valueOf(corpId));
			}
		}
	}

	protected SharedPreferences getUserPrefs(Context context) {
		return context.getSharedPreferences("info_user", Context.MODE_PRIVATE);
	}

	protected SharedPreferences getLoginPrefs(Context context) {
		return context.getSharedPreferences("info_user", Context.MODE_PRIVATE);
	}

	public long getUserId() {
		return userId;
	}

	public void setAccount(String account, String password) {
		this.account = account;
		this.password = password;
	}

	/**
	 * Needs setAccount to have stored a non-empty account and password first; a zero user id or a
	 * missing credential returns false and changes nothing.
	 */
	public boolean saveAuth(AuthRes authRes) {
		boolean saved = true;

		long loginUserId = authRes.getUserId();
		if (loginUserId == 0 || TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			saved = false;
		} else {
			userId = loginUserId;
			authPass = true;

			corpsIds = authRes.getCids();
			// Offset is server time minus local time, e.g. a server stamp of 1,000,500 with local
			// 1,000,000 gives 500, so local time plus the offset estimates server time. It is kept
			// in memory only and stays 0 until a save succeeds.
			serverTimeOffset = authRes.getServerStamp() - System.currentTimeMillis();

			SharedPreferences userPrefs = getUserPrefs(AppContextHolder.getContext());
			SharedPreferences.Editor userEditor = userPrefs.edit();
			userEditor.putString("account", account);
			userEditor.putString("password", password);
			userEditor.putBoolean("auth_pass", true);
			// commit writes synchronously, so the values are on disk before saveAuth returns.
			userEditor.commit();

			SharedPreferences loginPrefs = getLoginPrefs(AppContextHolder.getContext());
			SharedPreferences.Editor editor = loginPrefs.edit();
			editor.putLong("user_id", userId);
			// The ids are stored as one joined string, which loadUserPrefs splits back into longs.
			editor.putString("corps_id_set", CollectionUtils.join(corpsIds));
			editor.commit();
		}
		return saved;
	}

	public void setAuthPass(boolean authPass) {
		this.authPass = authPass;

		SharedPreferences userPrefs = getUserPrefs(AppContextHolder.getContext());
		SharedPreferences.Editor userEditor = userPrefs.edit();
		userEditor.putBoolean("auth_pass", authPass);
		userEditor.commit();
	}

	public void setFirstStart(boolean firstStart) {
		this.firstStart = firstStart;

		SharedPreferences userPrefs = getUserPrefs(AppContextHolder.getContext());
		SharedPreferences.Editor userEditor = userPrefs.edit();
		userEditor.putBoolean("first_start", firstStart);
		userEditor.commit();
	}

	public void setAutoCheckUpdateTime(long autoCheckUpdateTime) {
		this.autoCheckUpdateTime = autoCheckUpdateTime;

		SharedPreferences userPrefs = getUserPrefs(AppContextHolder.getContext());
		SharedPreferences.Editor userEditor = userPrefs.edit();
		userEditor.putLong("auto_check_update_time", autoCheckUpdateTime);
		userEditor.commit();
	}

	/**
	 * Memory only: sets the flag without writing preferences, unlike setAuthPass.
	 */
	public void setUserId(long userId) {
		this.userId = userId;
		this.authPass = true;
	}

	public String getAccount() {
		return account;
	}

	public String getPassword() {
		return password;
	}

	public boolean isAuthPass() {
		return this.authPass;
	}

	public boolean isLoginPass() {
		return this.loginPass;
	}

	/**
	 * Name, avatar and the login flag are committed together in a single edit.
	 */
	public void saveLogin(String userName, String userAvatar) {
		this.userName = userName;
		this.userAvatar = userAvatar;
		this.loginPass = true;

		SharedPreferences loginPrefs = getLoginPrefs(AppContextHolder.getContext());
		SharedPreferences.Editor editor = loginPrefs.edit();
		editor.putString("user_name", userName);
		editor.putString("user_avatar", userAvatar);
		editor.putBoolean("login_pass", true);
		editor.commit();
	}

	/**
	 * Writes the same "auth_pass" key in the same file as setAuthPass.
	 */
	public void setAuthPassFlag(boolean authPass) {
		this.authPass = authPass;

		SharedPreferences loginPrefs = getLoginPrefs(AppContextHolder.getContext());
		SharedPreferences.Editor editor = loginPrefs.edit();
		editor.putBoolean("auth_pass", authPass);
		editor.commit();
	}

	public void setLoginPass(boolean loginPass) {
		this.loginPass = loginPass;

		SharedPreferences loginPrefs = getLoginPrefs(AppContextHolder.getContext());
		SharedPreferences.Editor editor = loginPrefs.edit();
		editor.putBoolean("login_pass", loginPass);
		editor.commit();
	}

	public void setUserName(String userName) {
		this.userName = userName;

		SharedPreferences loginPrefs = getLoginPrefs(AppContextHolder.getContext());
		SharedPreferences.Editor editor = loginPrefs.edit();
		editor.putString("user_name", userName);
		editor.commit();
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;

		SharedPreferences loginPrefs = getLoginPrefs(AppContextHolder.getContext());
		SharedPreferences.Editor editor = loginPrefs.edit();
		editor.putString("user_avatar", userAvatar);
		editor.commit();
	}

	public void clearUserPrefs() {
		SharedPreferences loginPrefs = getLoginPrefs(AppContextHolder.getContext());
		SharedPreferences.Editor editor = loginPrefs.edit();
		editor.remove("user_id");
		editor.remove("user_name");
		editor.remove("user_avatar");
		editor.remove("login_pass");
		editor.remove("corps_id_set");
		editor.commit();
	}

	public String getUserName() {
		return this.userName;
	}

	public String getUserAvatar() {
		return this.userAvatar;
	}

	public boolean setCorpsIds(List<Long> corpsIds) {
		this.corpsIds = corpsIds;

		SharedPreferences loginPrefs = getLoginPrefs(AppContextHolder.getContext());
		SharedPreferences.Editor editor = loginPrefs.edit();
		editor.putString("corps_id_set", CollectionUtils.join(this.corpsIds));
		editor.commit();

		return true;
	}

	public List<Long> getCorpsIds() {
		// Returns a copy, so a caller changing the list does not alter the session.
		return new ArrayList<Long>(this.corpsIds);
	}

	public boolean isFirstStart() {
		return firstStart;
	}

	public long getAutoCheckUpdateTime() {
		return this.autoCheckUpdateTime;
	}

	/**
	 * Updates memory only; the stored value is left as it was.
	 */
	public void setAutoCheckUpdateTimeCache(long autoCheckUpdateTime) {
		this.autoCheckUpdateTime = autoCheckUpdateTime;
	}

	public boolean isPending() {
		return pending;
	}

	public void setPending(boolean pending) {
		// The pending flag is never written to preferences.
		this.pending = pending;
	}

	protected long userId;
	protected String userName;
	protected String userAvatar;

	protected List<Long> corpsIds;

	protected boolean authPass;
	protected boolean loginPass;
	protected String account;
	protected String password;

	protected long autoCheckUpdateTime;

	protected boolean firstStart;

	private boolean pending;

	private long serverTimeOffset;


	/**
	 * False both when no ids were ever set and when the list is empty.
	 */
	public boolean hasCorpsIds() {
		return corpsIds != null && corpsIds.size() > 0;
	}

}
