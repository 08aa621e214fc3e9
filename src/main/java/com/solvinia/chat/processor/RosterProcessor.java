/*
 * Keeps a local `_rosters` table in step with the server's roster for the signed-in user.
 * `syncRosters` runs `SyncRostersTask` on the shared pool. The task reads the `get_all_rosters`
 * stamp from `TimeStampProcessor` and asks for changes since it when the stamp is positive,
 * otherwise for the whole list. Replies return through `accept` with this processor as callback: a
 * full list is saved together with its newest update stamp, while a change list is split into ids
 * to refetch and ids to delete. Pushes with code -124 arrive through `onPacket` and take the same
 * change path. Removal replies delete the row and, unless `skipContactUpdate` is set, clear chat
 * history.
 */
package com.solvinia.chat.processor;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.BaseColumns;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.db.BeanDao;
import com.solvinia.android.db.PushHandler;
import com.solvinia.android.db.SaveBeanTask;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.android.util.Logger;
import com.solvinia.android.util.concurrent.ThreadPoolManager;
import com.solvinia.android.websocket.callback.ResponseCallback;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.TimeStamp;
import com.solvinia.chat.bean.chat.MsgContact;
import com.solvinia.chat.bean.roster.GetAllRostersReq;
import com.solvinia.chat.bean.roster.GetAllRostersRes;
import com.solvinia.chat.bean.roster.GetRosterChangedReq;
import com.solvinia.chat.bean.roster.GetRosterChangedRes;
import com.solvinia.chat.bean.roster.GetRostersReq;
import com.solvinia.chat.bean.roster.GetRostersRes;
import com.solvinia.chat.bean.roster.RemoveRosterReq;
import com.solvinia.chat.bean.roster.RemoveRosterRes;
import com.solvinia.chat.bean.roster.Roster;
import com.solvinia.chat.bean.roster.RosterChangedNotification;
import com.solvinia.chat.provider.ChatUris;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

public class RosterProcessor extends BeanDao<Roster> implements PushHandler {
	private static final String TAG = RosterProcessor.class.getSimpleName();
	private static final boolean DEBUG = true;
	private static final String STAMP_NAME = "get_all_rosters";

	/**
	 * Holds the last submitted sync so that `syncRosters` starts at most one while a previous one
	 * is still running.
	 */
	private Future<?> syncTask;

	/**
	 * Set by each removeRosterSilently call and cleared by each removeRoster call.
	 */
	private boolean skipContactUpdate;
	
	@Override
	public void writeBatch(byte event, Roster bean, Collection<Roster> beans) {
		// Every write, whatever the event, only notifies observers of the rosters URI.
		AppContextHolder.getContentResolver().notifyChange(ChatUris.ROSTERS_URI, null);
	}

	@Override
	public String getTableName() {
		return "_rosters";
	}

	@Override
	public ContentValues toContentValues(Roster bean) {
		// A roster without a roster user id cannot be keyed, so null is returned instead of
		// values. Zero or null fields are left out of the values rather than written as zero or
		// null.
		if (bean.getRosterUserId() != 0) {
			ContentValues values = new ContentValues();
			values.put(BaseColumns._ID, bean.getRosterUserId());
			if (bean.getUserId() != 0)
				values.put("_user_id", bean.getUserId());
			if (bean.getRemark() != null)
				values.put("_remark", bean.getRemark());
			if (bean.getGroup() != null)
				values.put("_group", bean.getGroup());
			if (bean.getUpdateStamp() != 0)
				values.put("_updates_tamp", bean.getUpdateStamp());
			return values;
		}
		return null;
	}

	public void syncRosters() {
		// A finished or cancelled task counts as done, so a new sync is submitted in that case.
		if (syncTask != null && !syncTask.isDone()) {
			Logger.debug(TAG, "skip, Pre sync task hasn't done");
		} else {
			syncTask = ThreadPoolManager.getExecutor().submit(new SyncRostersTask());
		}
	}

	private static class SyncRostersTask implements Runnable {
		@Override
		public void run() {
			// The task is static and fetches both processors from `ProcessorRegistry` each run.
			// `getStampTime` gives -1 when no row exists, so a first sync, or a stored stamp of -1
			// or 0, falls back to the full request.
			TimeStampProcessor stampProcessor = ProcessorRegistry.getOrCreateProcessor(TimeStampProcessor.class);
			long time = stampProcessor.getStampTime(STAMP_NAME);
			if (time > 0) {
				ProcessorRegistry.getOrCreateProcessor(RosterProcessor.class).requestRostersChanged(time);
			} else {
				ProcessorRegistry.getOrCreateProcessor(RosterProcessor.class).requestAllRosters();
			}
		}
	}
	
	public void removeRoster(long rosterId, ResponseCallback callback) {
		// Resetting the flag here means a plain removal also clears chat history once the reply
		// arrives.
		this.skipContactUpdate = false;
		send((byte) -125, 
				new RemoveRosterReq(UserSession.getInstance().getUserId(), rosterId), callback);
	}
	
	public void removeRosterSilently(long rosterId, ResponseCallback callback, boolean skipContactUpdate) {
		// The flag is held in a field and is read only when the -125 reply is handled in
		// `onRemoveRosterResponse`, not when this is called.
		this.skipContactUpdate = skipContactUpdate;
		send((byte) -125, new RemoveRosterReq(UserSession.getInstance().getUserId(), rosterId), callback);
	}

	private void requestAllRosters() {
		Logger.debug(TAG, "getAllRosters");
		send((byte) -128, new GetAllRostersReq(UserSession.getInstance().getUserId()), this);
	}

	private void requestRostersChanged(long stamp) {
		Logger.debug(TAG, "getRostersChanged, time stamp:" + stamp);
		send((byte) -123, new GetRosterChangedReq(UserSession.getInstance().getUserId(), stamp), this);
	}

	private void requestRosters(List<Long> rosterList) {
		Logger.debug(TAG, "getRosters: " + rosterList);
		send((byte) -127, new GetRostersReq(UserSession.getInstance().getUserId(), rosterList), this);
	}
	
	@Override
	public boolean accept(byte msgBeanType, Message2 message) throws Exception {
		// Each case matches the code its request was sent with. Other codes fall through
		// untouched, and the result always comes from `BeanDao`'s `accept`.
		switch ((int) msgBeanType) {
			case -128:
				onGetAllRostersResponse(message);
				break;
			case -123: 
				onRosterChangedResponse(message);
				break;
			case -127: 
				onGetRostersResponse(message);
				break;
			case -125: {
				onRemoveRosterResponse(message);
				break;
			}
		}
		return super.accept(msgBeanType, message);
	}

	private GetAllRostersRes onGetAllRostersResponse(Message2 message) {
		GetAllRostersRes response = JsonUtil.fromJson(message.getData(), GetAllRostersRes.class);
		if (response == null || response.getRostersList() == null)
			return response;
		// The saved stamp is the largest update stamp in the list. Update stamps 5, 9 and 7 give
		// 9. An empty list keeps -1, so the next sync asks for the full list again.
		long timeStamp = -1;
		for (Roster roster : response.getRostersList()) {
			if (roster.getUpdateStamp() > timeStamp) {
				timeStamp = roster.getUpdateStamp();
			}
			// The response's user id is copied onto every roster so that the `_user_id` column is
			// filled.
			roster.setUserId(response.getUserId());
		}
		TimeStamp stamp = new TimeStamp(STAMP_NAME, timeStamp);
		// The stamp is handed to batchSave with the rosters instead of being saved on its own.
		SaveBeanTask task = new SaveBeanTask(stamp, TimeStampProcessor.class);
		batchSave(message.getCmd(), response.getRostersList(), task);
		return response;
	}

	private GetRosterChangedRes onRosterChangedResponse(Message2 message) {
		GetRosterChangedRes response = JsonUtil.fromJson(message.getData(), GetRosterChangedRes.class);
		if (response == null || response.getNotificationList() == null)
			return response;

		// Notifications are applied before the new stamp is stored. The stamp is saved only when
		// positive, so a zero or negative stamp keeps the old one.
		applyRosterNotifications(response.getNotificationList());
		
		if (response.getStamp() > 0) {
			TimeStamp stamp = new TimeStamp(STAMP_NAME, response.getStamp());
			ProcessorRegistry.getOrCreateProcessor(TimeStampProcessor.class).save(stamp);
		}
		return response;
	}

	private void applyRosterNotifications(List<RosterChangedNotification> rosterChangedList) {
		// Types 1 and 2 collect ids to fetch again and type 3 collects ids to delete; any other
		// type is ignored. For example, [type 1 id 7, type 3 id 9, type 2 id 8] requests rosters 7
		// and 8 and deletes 9.
		List<Long> rostersUpdateList = new ArrayList<Long>();
		List<Long> rostersDelList = new ArrayList<Long>();
		for (RosterChangedNotification rosterChanged : rosterChangedList) {
			switch (rosterChanged.getType()) {
			case 1:
			case 2:
				rostersUpdateList.add(rosterChanged.getRosterUserId());
				break;
			case 3: // 删除好友
				rostersDelList.add(rosterChanged.getRosterUserId());
				break;
			}
		}
		if (!rostersUpdateList.isEmpty()) {
			requestRosters(rostersUpdateList);
		}
		if (!rostersDelList.isEmpty()) {
			// The same string array serves as the bind arguments of the delete and as the
			// broadcast extra, so receivers get exactly the ids removed.
			String[] idArray = new String[rostersDelList.size()];
			CollectionUtils.toStringList(rostersDelList).toArray(idArray);
			deleteWhere("_id in(" + makePlaceholders(rostersDelList.size()) + ")", idArray);
			Intent intent = new Intent("com.solvinia.chat.processor.DELETE_RECENT");
			intent.putExtra("delete_person_ids", idArray);
			AppContextHolder.getContext().sendBroadcast(intent);
		}
	}

	private RemoveRosterRes onRemoveRosterResponse(Message2 message) {
		RemoveRosterRes res = JsonUtil.fromJson(message.getData(), RemoveRosterRes.class);
		// A missing reply or a non-zero code leaves local data unchanged.
		if (res == null || res.getCode() != 0) {
			return res;
		}
		// The removed id is taken from the request carried as the message extra, not from the
		// reply body.
		RemoveRosterReq info = (RemoveRosterReq) message.getExtra();
		deleteWhere("_id =? ", new String[] {String.valueOf(info.getRosterUserId())});
		
		if (!skipContactUpdate) {
			MsgContact contact = new MsgContact();
			contact.setId(info.getRosterUserId());
			contact.setContactorType(1);
			ProcessorRegistry.getOrCreateProcessor(MessageProcessor.class).clearChatHistory(contact, null, this);
		}

		return res;

	}

	private GetRostersRes onGetRostersResponse(Message2 message) {
		GetRostersRes response = JsonUtil.fromJson(message.getData(), GetRostersRes.class);
		if (response == null || response.getRostersList() == null)
			return response;
		for (Roster roster : response.getRostersList())
			roster.setUserId(response.getUserId());
		// Refetched rosters are saved without touching the stored time stamp.
		saveAll(message.getCmd(), response.getRostersList());
		return response;
	}

	private void onRosterChangedPush(Message2 message) {
		RosterChangedNotification notify = JsonUtil.fromJson(message.getData(), RosterChangedNotification.class);
		if (notify != null) {
			applyRosterNotifications(Collections.singletonList(notify));
		}
	}

	@Override
	public void onPacket(byte msgBeanType, Message2 message) throws Exception {
		// Only code -124 is handled here; any other pushed code is ignored.
		switch (msgBeanType) {
		case -124:
			onRosterChangedPush(message);
			break;
		}
	}

}
