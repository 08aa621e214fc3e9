/*
 * Keeps cached user records in step with the server over a websocket and tears down the session
 * when the server pushes a login conflict. Outgoing requests are beans sent with a numeric command
 * byte. The answers come back into accept, and unsolicited pushes come into onPacket. Both
 * dispatch on that byte to handlers that parse JSON, update UserSession for the logged-in user and
 * write rows through the inherited save, saveAll and update calls. syncUserInfos runs SyncTask on
 * a pool thread. The task reads the newest cached stamp and asks for changes since then, and the
 * answer returns as cmd 34. logout is static and clears UI selections, preferences, flags, the
 * socket, caches and the database helper.
 */
package com.solvinia.chat.processor;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;

import com.solvinia.android.SolviniaApplication;
import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.db.BeanDao;
import com.solvinia.android.db.PushHandler;
import com.solvinia.android.http.PhotoLoader;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.android.util.Logger;
import com.solvinia.android.util.concurrent.ThreadPoolManager;
import com.solvinia.android.websocket.callback.ResponseCallback;
import com.solvinia.android.websocket.packet.Frame2;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.auth.DeviceStatus;
import com.solvinia.chat.bean.userinfo.GetUserInfoChangedReq;
import com.solvinia.chat.bean.userinfo.GetUserInfosReq;
import com.solvinia.chat.bean.userinfo.GetUserInfosRes;
import com.solvinia.chat.bean.userinfo.PushInfoReq;
import com.solvinia.chat.bean.userinfo.SetUserInfoReq;
import com.solvinia.chat.bean.userinfo.SetUserInfoRes;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.bean.userinfo.UserInfoChangedNotification;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.ui.activity.ActSolviniaLogin;
import com.solvinia.chat.ui.fragment.HomePageFragment;
import com.solvinia.chat.ui.group.CreateGroupPresenter;
import com.solvinia.chat.ui.group.ForwardContactPresenter;
import com.solvinia.common.config.AppState;
import com.solvinia.common.dao.DbQueries;
import com.solvinia.android.database.DatabaseHelper;
import com.solvinia.android.net.WebSocketManager;
import com.solvinia.android.ui.controller.BaseController;
import com.solvinia.oa.common.CommonUtils;
import com.solvinia.oa.institution.fragment.MemberSearchFragment;
import com.huhoochat.R;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the local _user_info table in step with the server's user records and handles the push
 * that ends this login. Request responses arrive through accept and unsolicited packets
 * through onPacket.
 */
public class UserInfoProcessor extends BeanDao<UserInfo> implements PushHandler {

	public static final String TAG = UserInfoProcessor.class.getSimpleName();
	/**
	 * Gates the extra logging in sendPushInfo, setDevicesStatus and handlePushInfoUpdate.
	 */
	private static final boolean DEBUG = true;

	/**
	 * Holds the last submitted sync task; syncUserInfos submits a new one only when this is null
	 * or finished.
	 */
	private Future<?> syncFuture;

	/**
	 * Ignores cmd, bean and values and always notifies all six URIs, so every observer of those
	 * views requeries after a user-info write.
	 */
	@Override
	public void writeBatch(byte cmd, UserInfo bean,
			Collection<UserInfo> values) {
		AppContextHolder.getContentResolver().notifyChange(
				ChatUris.USERS_INFO_URI, null);
		AppContextHolder.getContentResolver().notifyChange(
				ChatUris.WORKER_USER_URI, null);
		AppContextHolder.getContentResolver().notifyChange(
				ChatUris.CONVERSATIONS_URI, null);
		AppContextHolder.getContentResolver().notifyChange(
				ChatUris.GROUPS_MEMBER_URI, null);
		AppContextHolder.getContentResolver().notifyChange(
				ChatUris.ROSTERS_URI, null);
		AppContextHolder.getContentResolver().notifyChange(
				ChatUris.WAVE_USERINFO_URI, null);
	}

	@Override
	public String getTableName() {
		return "_user_info";
	}

	@Override
	public ContentValues toContentValues(UserInfo userInfo) {
		ContentValues contentValues = new ContentValues();
		if (userInfo.getUserId() > 0) {
			contentValues.put("_id",
					userInfo.getUserId());
			if (userInfo.getEmail() != null) {
				contentValues.put("_email",
						userInfo.getEmail());
			}

			if (userInfo.getRealName() != null) {
				contentValues.put(
						"_real_name",
						userInfo.getRealName());
			}

			if (userInfo.getNickName() != null) {
				contentValues.put(
						"_nick_name",
						userInfo.getNickName());
			}
			if (userInfo.getAccount() != null) {
				contentValues.put(
						"_account",
						userInfo.getAccount());
			}
			if (userInfo.getGender() != -1) {
				contentValues.put(
						"_gender",
						userInfo.getGender());
			}
			if (userInfo.getMobile() != null) {
				contentValues.put("_mobile",
						userInfo.getMobile());
			}
			if (userInfo.getAvatar() != null) {
				contentValues.put("_avatar",
						userInfo.getAvatar());
			}
			if (userInfo.getLocation() != null) {
				contentValues.put("_location",
						userInfo.getLocation());
			}
			if (userInfo.getBirthday() != null) {
				contentValues.put("_birthday",
						userInfo.getBirthday());
			}
			if (userInfo.getUpdateStamp() != 0) {
				contentValues.put(
						"_updateStamp",
						userInfo.getUpdateStamp());
			}
			if (userInfo.getSignature() != null) {
				contentValues.put(
						"_signature",
						userInfo.getSignature());
			}
		} else {
			// A userId of 0 or below yields null instead of a row without a key.
			contentValues = null;
		}

		return contentValues;
	}

	// Newest update stamp among the cached infos of users other than the current one
	private long getLastUpdateStamp() {
		// Sorting by _updateStamp descending with LIMIT 1 leaves the maximum in the first row. A
		// null or empty cursor leaves 0, which asks the server for every change since stamp 0.
		long lastUpdateStamp = 0;
		Cursor cursor = AppContextHolder.getContentResolver().query(
				ChatUris.USERS_INFO_URI,
				new String[] { "_updateStamp" },
				"_id!=?",
				new String[] { String.valueOf(UserSession.getInstance()
						.getUserId()) },
				"_updateStamp DESC Limit 1 ");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				lastUpdateStamp = cursor.getLong(0);
			}
			cursor.close();
		}

		return lastUpdateStamp;
	}

	public void syncUserInfos() {
		// When a previous task is still running, this call is dropped instead of queued.
		if (null == syncFuture || syncFuture.isDone()) {
			syncFuture = ThreadPoolManager.getInstance().submit(new SyncTask());
		} else {
			Logger.d(TAG, "skip, Pre sync task hasn't done");
		}
	}

	/**
	 * Static, so it holds no outer instance. It looks up the registry's processor and does the
	 * cursor query and the send on the pool thread.
	 */
	private static class SyncTask implements Runnable {
		@Override
		public void run() {
			UserInfoProcessor userInfoProcessor = ProcessorRegistry
					.getOrCreateProcessor(UserInfoProcessor.class);
			long maxTimeStamp = userInfoProcessor.getLastUpdateStamp();
			userInfoProcessor.getUserInfoChanged(maxTimeStamp);
		}
	}

	/**
	 * Both ids must be decimal strings, because Long.valueOf throws NumberFormatException
	 * otherwise. The bean's JSON is wrapped under the key "and". If that JSON fails to parse, the
	 * trace is printed and "{}" is sent.
	 */
	public void sendPushInfo(String userId, String channelId) {
		if (DEBUG) {
			Logger.d(TAG, "sendPushInfo,userId:" + userId + ";channelId:"
					+ channelId);
		}
		PushInfoReq pushInfoReq = new PushInfoReq();
		long longUserId = Long.valueOf(userId);
		long longChannelId = Long.valueOf(channelId);
		pushInfoReq.setUserId(longUserId);
		pushInfoReq.setChannelId(longChannelId);

		JSONObject jsonReq = new JSONObject();
		String data = JsonUtil.toJson(pushInfoReq);
		try {
			jsonReq.put("and", new JSONObject(data));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (DEBUG) {
			Logger.d(TAG, jsonReq.toString());
		}
		// Sent as cmd 5 with this as callback; accept then routes the answer to
		// handlePushInfoUpdate.
		send((byte) 5, jsonReq.toString(), this);
	}

	/**
	 * The answer comes back as cmd 34 and is handled with avatar preloading on.
	 */
	public void getUserInfoChanged(long maxTimeStamp) {
		Logger.d(TAG, "getUserInfoChanged, maxTimeStamp:" + maxTimeStamp);

		GetUserInfoChangedReq changedReq = new GetUserInfoChangedReq();
		changedReq.setUserId(UserSession.getInstance().getUserId());
		changedReq.setStamp(maxTimeStamp);
		send((byte) 34, changedReq, this);
	}

	/**
	 * Wraps one id in an immutable single-element list and returns the frame from the list
	 * overload.
	 */
	public Frame2 getUserInfos(long userId, ResponseCallback callback) {
		return getUserInfos(Collections.singletonList(Long.valueOf(userId)),
				callback);
	}

	public Frame2 getUserInfos(List<Long> userIds, ResponseCallback callback) {
		Logger.d(TAG, "getUserInfos:" + userIds.toString());

		GetUserInfosReq getUserInfosReq = new GetUserInfosReq();
		getUserInfosReq.setUserIdList(userIds);
		return send((byte) 32, getUserInfosReq, callback);
	}

	/**
	 * Same cmd 32 request as getUserInfos, but sent through sendFrame with the extra byte 1.
	 */
	public Frame2 getUserInfosWithFlag(List<Long> userIds,
			ResponseCallback callback) {
		GetUserInfosReq getUserInfosReq = new GetUserInfosReq();
		getUserInfosReq.setUserIdList(userIds);
		return sendFrame((byte) 32,
				(byte) 1, getUserInfosReq,
				callback);
	}

	/**
	 * change names the single field being changed, such as "avatar". The server's cmd 33 answer
	 * makes accept re-fetch the current user's info.
	 */
	public void setUserInfo(UserInfo userInfo, String change) {

		SetUserInfoReq setUserInfoReq = new SetUserInfoReq();
		setUserInfoReq.setUserInfo(userInfo);
		setUserInfoReq.setChanges(Collections.singletonList(change));

		send((byte) 33, setUserInfoReq, this);
	}

	/**
	 * Sent as cmd 115. The result goes to the given callback, not to this processor.
	 */
	public void setDevicesStatus(int status, ResponseCallback callback) {
		if (DEBUG) {
			Logger.d(TAG, "setDevicesStatus: " + status);
		}
		DeviceStatus deviceStatus = new DeviceStatus();
		deviceStatus.setStatus(status);
		send((byte) 115, deviceStatus, callback);
	}

	/**
	 * Parses a user list, refreshes the session's name and avatar from the current user's entry,
	 * then saves the whole list under the message's cmd. isPreload is true only for the cmd 34
	 * sync path, so only sync answers preload avatars. Returns the parsed result, or null when
	 * parsing fails.
	 */
	private GetUserInfosRes handleGetUserInfosRes(Message2 message,
			boolean isPreload) {

		GetUserInfosRes userInfos = JsonUtil.fromJson(message.getData(),
				GetUserInfosRes.class);

		if (null != userInfos && null != userInfos.getUserInfoList()) {
			for (UserInfo userInfo : userInfos.getUserInfoList()) {
				if (UserSession.getInstance().getUserId() == userInfo
						.getUserId()) {
					Logger.d(TAG, "Got User Info" + userInfo.toString());
					// If the server gave no real name and a corp is selected (selectedCorpId above
					// 0), the worker's full name in that corp is stored in the session instead.
					if (TextUtils.isEmpty(userInfo.getRealName())
							&& AppState.selectedCorpId > 0) {
						String realName = DbQueries.getWorkerInfo(
								AppState.selectedCorpId).getFullname();
						UserSession.getInstance().saveLogin(realName,
								userInfo.getAvatar());
					} else {
						UserSession.getInstance().saveLogin(
								userInfo.getRealName(), userInfo.getAvatar());
					}
				}

				if (isPreload && !TextUtils.isEmpty(userInfo.getAvatar())) {
					PhotoLoader.getInstance().preload(userInfo.getAvatar());
				}
			}
			saveAll(message.getCmd(), userInfos.getUserInfoList());
		} else {
			Logger.d(TAG, "No userInfo");
		}
		return userInfos;
	}

	/**
	 * Handles a push for one user. Unlike the list path, it always preloads a non-empty avatar
	 * before updating the session, when it is the current user, and saving the row.
	 */
	private UserInfoChangedNotification handleUserInfoChanged(Message2 message) {

		UserInfoChangedNotification userInfoChanged = JsonUtil.fromJson(
				message.getData(), UserInfoChangedNotification.class);

		if (null != userInfoChanged && null != userInfoChanged.getUserInfo()) {
			UserInfo userInfo = userInfoChanged.getUserInfo();

			if (!TextUtils.isEmpty(userInfo.getAvatar())) {
				PhotoLoader.getInstance().preload(userInfo.getAvatar());
			}

			if (UserSession.getInstance().getUserId() == userInfo.getUserId()) {
				Logger.d(TAG, "Get User Info" + userInfo.toString());
				UserSession.getInstance().saveLogin(userInfo.getRealName(),
						userInfo.getAvatar());
			}
			save(userInfo);
		}

		return userInfoChanged;
	}

	private SetUserInfoRes handleSetUserInfoRes(Message2 message) {
		SetUserInfoRes setUserInfoRes = JsonUtil.fromJson(message.getData(),
				SetUserInfoRes.class);
		if (null == setUserInfoRes) {
			return null;
		}

		SetUserInfoReq req = (SetUserInfoReq) message.getExtra();
		if (null == req) {
			return setUserInfoRes;
		}

		final UserInfo userInfo = req.getUserInfo();
		if (req.getChanges().contains("nickname")) {

			UserSession.getInstance().setUserName(userInfo.getRealName());
		} else if (req.getChanges().contains(
				"avatar")) {

			UserSession.getInstance().setUserAvatar(userInfo.getAvatar());
		}

		update(userInfo, "_id=?",
				new String[] { String.valueOf(userInfo.getUserId()) });
		return setUserInfoRes;
	}

	private void handlePushInfoUpdate(Message2 message) {
		if (DEBUG) {
			Logger.d(TAG, "setPushInfoUpdate:" + message.toString());
		}
	}

	/**
	 * After the cmd-specific handling, every cmd is also passed to super.accept, whose result is
	 * returned.
	 */
	@Override
	public boolean accept(byte cmd, Message2 message) throws Exception {
		switch (cmd) {

		case 32:
			handleGetUserInfosRes(message, false);
			break;
		case 34:
			handleGetUserInfosRes(message, true);
			break;
		// cmd 33 answers setUserInfo. Rather than parsing it, this re-requests the current user's
		// info with this as callback, so the fresh record arrives as cmd 32.
		case 33:
			getUserInfos(UserSession.getInstance().getUserId(), this);
			break;

		case 5:
			handlePushInfoUpdate(message);
			break;

		default:
			break;
		}
		return super.accept(cmd, message);
	}

	@Override
	public void onPacket(byte cmd, Message2 message) throws Exception {
		switch (cmd) {
		case 35:
			handleUserInfoChanged(message);
			break;
		// logout runs before the pending flag is cleared and the login screen is started.
		case 2:
			// Session taken over by another login: log out and show the login screen
			logout();
			UserSession.getInstance().setPending(false);
			Intent it = new Intent(AppContextHolder.getContext(),
					ActSolviniaLogin.class);
			// NEW_TASK is needed to start an activity from a non-activity context. Combined with
			// CLEAR_TASK, it leaves the login screen as the only activity in its task.
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

			// In the background the session is still torn down, but no screen or toast is shown.
			if (AppContextHolder.isAppForeground(AppContextHolder.getContext())) {
				AppContextHolder.getContext().startActivity(it);
				BaseController.postToast(R.string.login_conflictNotification);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends cmd 3 with a single-space payload, and any answer comes to this processor.
	 */
	public void sendPing() {
		send((byte) 3, " ", this);
	}

	/**
	 * Clears static UI selections and resets the saved tab index to 1 with a synchronous commit.
	 * It then drops the auth and login flags and closes the socket with code 1000, which is the
	 * WebSocket normal-closure code. Pending requests are cleared next, and the cache and database
	 * helper are released last.
	 */
	public static void logout() {
		MemberSearchFragment.selectedWorkerIds.clear();
		MemberSearchFragment.selectedDeptIds.clear();
		ForwardContactPresenter.workers.clear();
		CreateGroupPresenter.workerList.clear();
		HomePageFragment.selectedCorpName = "";
		SharedPreferences preferences = SolviniaApplication.getInstance()
				.getApplicationContext()
				.getSharedPreferences("currentTabIndex", 0);
		preferences.edit().putInt("currentTabIndex", 1).commit();

		UserSession.getInstance().setAuthPassFlag(false);
		UserSession.getInstance().setLoginPass(false);
		WebSocketManager.getInstance().close(1000, "user exit");
		WebSocketManager.getInstance().clearPendingRequests();
		CommonUtils.refresh();
		AppContextHolder.getInstance().clearCache();
		DatabaseHelper.release();
	}
}
