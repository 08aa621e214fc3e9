/*
 * Stores friend requests in `_roster_requests` and keeps them in step with the server.
 * `syncRosterRequests` runs a pool task that rebuilds the newest stored stamp and asks for up to
 * 50 requests after it. Replies with codes -121 and -120 are handled in `accept`. The reply to a
 * sent request (-122) and pushed requests (-118) arrive through `onPacket`. Every save goes
 * through `saveBean`, which keys rows by their sender and receiver pair. Its values come from
 * `toContentValues`, which fills in status, splits the stamp and records the other party and
 * direction relative to the signed-in user. Writes notify both the roster request and conversation
 * URIs.
 */
package com.solvinia.chat.processor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.db.BeanDao;
import com.solvinia.android.db.PushHandler;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.android.util.Logger;
import com.solvinia.android.util.concurrent.ThreadPoolManager;
import com.solvinia.android.websocket.callback.ResponseCallback;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.roster.GetRosterRequestsReq;
import com.solvinia.chat.bean.roster.GetRosterRequestsRes;
import com.solvinia.chat.bean.roster.HandleRosterRequestReq;
import com.solvinia.chat.bean.roster.HandleRosterRequestRes;
import com.solvinia.chat.bean.roster.RosterRequest;
import com.solvinia.chat.provider.ChatUris;

import java.util.Collection;
import java.util.concurrent.Future;

public class RosterRequestProcessor extends BeanDao<RosterRequest> implements PushHandler {
	private static final String TAG = RosterRequestProcessor.class.getSimpleName();
	private static final boolean DEBUG = true;
	private static final int PAGE_SIZE = 50;
	/**
	 * Stamps are stored in two columns split on this factor, so a value of 1,234,567,890 becomes
	 * `_stamp` 1234 and `_stamp_moisture` 567890.
	 */
	private static final long STAMP_SCALE = 1000*1000;

	private Future<?> syncTask;

	@Override
	public void writeBatch(byte event, RosterRequest bean, Collection<RosterRequest> beans) {
		AppContextHolder.getContentResolver().notifyChange(ChatUris.ROSTER_REQUEST_URI, null);
		AppContextHolder.getContentResolver().notifyChange(ChatUris.CONVERSATIONS_URI, null);
	}

	@Override
	public String getTableName() {
		return "_roster_requests";
	}

	/* 
	 * Updates the existing row for the same sender and receiver, otherwise inserts a new one.
	 */
	@Override
	public long saveBean(RosterRequest bean, SQLiteDatabase db) {
		try {
			// The lookup cursor is closed before writing. Only whether a matching row exists is
			// used from it.
			Cursor cursor = db.query(getTableName(), null, "_from_user_id=? AND _to_user_id=?", new String[] {
					String.valueOf(bean.getFromUserId()), String.valueOf(bean.getToUserd()) }, null, null, null);
			boolean exists = false;
			if (cursor != null) {
				exists = cursor.moveToFirst();
				cursor.close();
			}
			ContentValues values = toContentValues(bean);
			if (values == null) {
				new IllegalStateException("skip:" + bean.toString()).printStackTrace();
				return -1;
			}
			long newId = -1;
			String tblName = getTableName();
			// On the update path the returned value is the number of rows changed rather than a
			// row id. `insertOrThrow` raises `SQLException` on a constraint failure, and that is
			// caught below and turned into -1.
			if (exists) {
				newId = db.update(tblName, values, "_from_user_id=? AND _to_user_id=?", new String[] {
						String.valueOf(bean.getFromUserId()), String.valueOf(bean.getToUserd()) });
			} else {
				newId = db.insertOrThrow(tblName, null, values);
			}
			return newId;
		} catch (SQLException e) {
			if (DEBUG)
				Logger.warn(TAG, "SKIP:" + bean.toString());
			return -1;
		}
	}

	@Override
	public ContentValues toContentValues(RosterRequest bean) {
		// A typed request still at status 0 gets a status from its type: type 1 becomes 2 and type
		// 2 becomes 3. This is the same mapping that `onHandleRosterRequestResponse` applies. The
		// bean itself is changed as well as the values.
		if (bean.getType() != 0 && bean.getStatus() == 0) {
			if (bean.getType() == 1) {
				bean.setStatus(2);
			} else if (bean.getType() == 2) {
				bean.setStatus(3);
			}
		}
		ContentValues values = new ContentValues();
		if (bean.getRequestId() != 0)
			values.put(BaseColumns._ID, bean.getRequestId());
		if (bean.getFromUserId() != 0)
			values.put("_from_user_id", bean.getFromUserId());
		if (bean.getToUserd() != 0)
			values.put("_to_user_id", bean.getToUserd());
		if (bean.getVerifyMessage() != null)
			values.put("_verify_message", bean.getVerifyMessage());
		if (bean.getRemark() != null)
			values.put("_remark", bean.getRemark());
		if (bean.getGroup() != null)
			values.put("_group", bean.getGroup());
		if (bean.getStatus() != 0)
			values.put("_status", bean.getStatus());
		if (bean.getStamp() != 0) {
			// the stamp is stored split into the part above STAMP_SCALE and the remainder
			values.put("_stamp", bean.getStamp() / STAMP_SCALE);
			values.put("_stamp_moisture", bean.getStamp() % STAMP_SCALE);
		}
		// When the signed-in user is the sender, the other party is the receiver and direction is
		// 0. Otherwise the other party is the sender and direction is 1.
		if (bean.getFromUserId() != 0) {
			if (bean.getFromUserId() == UserSession.getInstance().getUserId()) {
				values.put("_target_user_id", bean.getToUserd());
				values.put("_direction", 0);
			} else {
				values.put("_target_user_id", bean.getFromUserId());
				values.put("_direction", 1);
			}
		}

		return values;
	}

	private long getLastStamp() {
		// Only the highest `_stamp` row is read. An empty table or a null cursor leaves both parts
		// at 0, so the result is 0.
		Cursor cursor = AppContextHolder.getContentResolver().query(ChatUris.ROSTER_REQUEST_URI, null, null, null, "_stamp"
				+ " DESC LIMIT 1");
		long stamp = 0;
		long stampMoisture = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				stamp = cursor.getLong(cursor.getColumnIndex("_stamp"));
				stampMoisture = cursor.getLong(cursor.getColumnIndex("_stamp_moisture"));
			}
			cursor.close();
		}
		// This reverses the split in `toContentValues`: 1234 and 567890 rebuild 1,234,567,890.
		return stamp * STAMP_SCALE + stampMoisture;
	}

	public void syncRosterRequests() {
		if (syncTask != null && !syncTask.isDone()) {
			Logger.debug(TAG, "skip, Pre sync task hasn't done");
		} else {
			syncTask = ThreadPoolManager.getExecutor().submit(new SyncRosterRequestsTask());
		}
	}
	
	private static class SyncRosterRequestsTask implements Runnable {
		@Override
		public void run() {
			long lastStamp = ProcessorRegistry.getOrCreateProcessor(RosterRequestProcessor.class).getLastStamp();
			ProcessorRegistry.getOrCreateProcessor(RosterRequestProcessor.class).requestRosterRequests(lastStamp);
		}
	}

	public void sendRosterRequest(RosterRequest request, ResponseCallback callback) {
		lastRequest = request;
		send((byte) -122, request, callback);
	}

	public void handleRosterRequest(HandleRosterRequestReq request, ResponseCallback callback) {
		send((byte) -120, request, callback);
	}

	private void requestRosterRequests(long stamp) {
		// A stamp of -1 is sent as 0. Pages are capped at `PAGE_SIZE`, which is 50.
		if (stamp == -1) {
			stamp = 0;
		}
		Logger.debug(TAG, "getRosterRequest:" + stamp);
		send((byte) -121, new GetRosterRequestsReq(UserSession.getInstance().getUserId(), stamp,
				PAGE_SIZE), this);
	}

	@Override
	public boolean accept(byte msgBeanType, Message2 message) throws Exception {
		switch ((int) msgBeanType) {
			case -121:
				onGetRosterRequestsResponse(message);
				break;
			case -120:
				onHandleRosterRequestResponse(message);
				break;
		}
		return super.accept(msgBeanType, message);
	}

	private GetRosterRequestsRes onGetRosterRequestsResponse(Message2 message) {
		GetRosterRequestsRes response = JsonUtil.fromJson(message.getData(), GetRosterRequestsRes.class);
		if (response == null || response.getRosterRqeList() == null)
			return response;
		// Each received request goes through `saveBean`, so it updates the row for its sender and
		// receiver pair or adds one.
		saveAll(message.getCmd(), response.getRosterRqeList());
		return response;
	}

	RosterRequest lastRequest;

	private RosterRequest onSendRosterRequestResponse(Message2 message) {
		RosterRequest request = JsonUtil.fromJson(message.getData(), RosterRequest.class);
		if (request != null) {
			// The server's copy of the sent request is saved through the same sender and receiver
			// upsert.
			save(request);
		}
		return request;
	}

	private RosterRequest onRosterRequestPush(Message2 message) {
		RosterRequest request = JsonUtil.fromJson(message.getData(), RosterRequest.class);
		if (request != null) {
			// A pushed request is stamped with the current milliseconds times the scale, so after
			// the split the milliseconds land in `_stamp` and `_stamp_moisture` is 0. For example,
			// 5 ms becomes 5,000,000 and is stored as 5 and 0.
			request.setStamp(System.currentTimeMillis() * STAMP_SCALE);
			save(request);
		}
		return request;
	}

	private HandleRosterRequestRes onHandleRosterRequestResponse(Message2 message) {
		HandleRosterRequestRes response = JsonUtil.fromJson(message.getData(), HandleRosterRequestRes.class);
		if (response == null || response.getCode() != 0)
			return response;
		// The handled request is read from the message extra. The row is updated by the request id
		// in the reply, and only fields that are set, plus the derived target and direction, are
		// written.
		HandleRosterRequestReq info = (HandleRosterRequestReq) message.getExtra();
		if (info != null) {
			RosterRequest request = new RosterRequest();
			request.setRequestId(response.getRosterRqeustId());
			request.setFromUserId(info.getFromUserId());
			request.setToUserd(info.getToUserId());
			// Type 1 maps to status 2 and any other type to 3.
			request.setStatus(info.getType() == 1 ? 2 : 3);

			update(request, "_id=?", new String[] { String.valueOf(response.getRosterRqeustId()) });
		}
		return response;
	}

	@Override
	public void onPacket(byte msgBeanType, Message2 message) throws Exception {
		switch (msgBeanType) {
		// The reply to sendRosterRequest is handled here as a packet, not in accept.
		case -122:
			onSendRosterRequestResponse(message);
			break;
		case -118:
			onRosterRequestPush(message);
			break;
		}
	}
}
