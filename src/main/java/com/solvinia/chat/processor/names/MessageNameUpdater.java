/*
 * Rewrites a group-change chat message so that its text lists the display names of the users it
 * names. run looks the user ids up in one raw SQL query through the content resolver and collects
 * worker full names. For ids with no worker row it falls back to stored user info. replaceMessage
 * then writes the joined names into the first message fragment and saves either the recent contact
 * or the message. Users lacking any user info trigger a single remote fetch, and its response
 * reruns run on this same instance.
 */
package com.solvinia.chat.processor.names;

import android.database.Cursor;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.android.database.DatabaseHelper;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.android.util.Logger;
import com.solvinia.android.websocket.callback.ResponseCallback;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.bean.chat.Message;
import com.solvinia.chat.bean.chat.MsgItem;
import com.solvinia.chat.bean.chat.RecentContact;
import com.solvinia.chat.bean.group.GroupChangedMessage;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.processor.MessageProcessor;
import com.solvinia.chat.processor.RecentContactProcessor;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.common.dao.DbQueries;
import com.solvinia.common.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageNameUpdater implements ResponseCallback, Runnable {

	private static final String TAG = MessageNameUpdater.class
			.getSimpleName();
	
	private RecentContact recentContact;
	private Message message;
	private GroupChangedMessage groupChanged;
	private boolean loadRequested;

	public MessageNameUpdater(RecentContact recentContact,
			Message message, GroupChangedMessage groupChanged) {
		this.recentContact = recentContact;
		this.message = message;
		this.groupChanged = groupChanged;
	}

	@Override
	public void run() {
		// Returns without work when there is no message or no user ids; groupChanged itself is
		// dereferenced here, so it must be non-null.
		if(message == null || groupChanged.getUserIds() == null
				|| groupChanged.getUserIds().isEmpty())
			return;
		List<Long> userIds = groupChanged.getUserIds();
		List<Long> hitIds = new ArrayList<Long>();
		List<Long> ids = new ArrayList<Long>();
		// the ids are bound twice, once for each half of the UNION
		ids.addAll(userIds);
		ids.addAll(userIds);
		
		// args holds twice userIds.size() values, to match the two placeholder lists built from
		// userIds.size() each; for userIds [5, 7] it is ["5", "7", "5", "7"].
		String[] args = new String[ids.size()];
		for (int i = 0; i < ids.size(); i++)
			args[i] = String.valueOf(ids.get(i));
		// The first half finds ids present in _workers and the second finds ids present in
		// _user_info; _q_id carries the queried id from whichever table has it, so an id found in
		// only one table still yields a row, with nulls from the other.
		String query = " SELECT w._w_user_id as _q_id, w.*, u._id as _user_id, u._avatar, u._account"
				+ " from _workers w LEFT JOIN _user_info u ON w._w_user_id = u._id "
				+ " WHERE w._w_user_id in ( " + MessageProcessor.makePlaceholders(userIds.size()) + " )"
				+ " UNION "
				+ " SELECT u._id as _q_id, w.*, u._id as _user_id, u._avatar, u._account"
				+ " from _user_info u LEFT JOIN _workers w ON w._w_user_id = u._id "
				+ " WHERE u._id in ( "
				+ 	MessageProcessor.makePlaceholders(userIds.size()) + " )";
		// Grouping by _q_id leaves each queried id with at most one row, so it contributes at most
		// one WorkerInfo below.
		query = "SELECT * FROM ( " + query + " ) GROUP BY _q_id";
		// SolviniaChatProvider runs the selection for RAW_SQL_URI as the whole SQL statement with
		// args bound; the null sort order means no notification URI is set on the cursor.
		Cursor cursor = AppContextHolder.getContentResolver().query(ChatUris.RAW_SQL_URI,
				null, query, args, null);
		if (cursor != null) {
			try {
			StringBuilder sb = null;
			if (cursor.moveToFirst()) {
				sb = new StringBuilder();
				List<WorkerInfo> workers = BaseBeanDB.readListFromCursor(cursor, new WorkerInfo());
				List<Long> noUserInfoIds = new ArrayList<Long>();
				for (WorkerInfo info : workers) {
					if(info.isNoUserInfo()){
						// A user id of 0 is never added to the fetch list.
						if(info.getUserId() != 0)
							noUserInfoIds.add(info.getUserId());
						continue;
					}
					// Each name is followed by a comma, and replaceMessage strips the final one.
					sb.append(info.getFullname()).append(",");
					hitIds.add(info.getUserId());
				}
				// When any user still lacks user info, the message is left unchanged for now. The
				// user-info fetch triggers onResponse, which reruns this whole lookup.
				if(!noUserInfoIds.isEmpty()){
					loadUserInfo(noUserInfoIds);
				} else {
					// Fewer hits than requested ids means some ids had no usable row. For example,
					// userIds [5, 7, 9] with hits [5, 7] leaves [9] to be named from
					// DbQueries.getUserInfos, and a name equal to its account is masked with
					// ViewUtil.maskPhone.
					if(userIds.size() > hitIds.size()){
						List<Long> missingIds = new ArrayList<Long>(userIds);
						missingIds.removeAll(hitIds);
						for (UserInfo userInfo : DbQueries.getUserInfos(missingIds)) {
							if(userInfo.getName().equals(userInfo.getAccount())){
								sb.append(ViewUtil.maskPhone((userInfo.getName()))).append(",");
							} else
								sb.append(userInfo.getName()).append(",");
						}
					}
					replaceMessage(userIds, sb);
				}
			} else {
				// With no rows at all, sb is null, so replaceMessage names the users from stored
				// user info; a fetch is still requested for every id.
				replaceMessage(userIds, sb);
				loadUserInfo(userIds);
			}
			} finally {
				cursor.close();
			}
		}
	}
	
	/**
	 * A null sb means the names are built here from DbQueries; a non-null sb is used as it is.
	 * When no name results, nothing is changed or saved.
	 */
	private void replaceMessage(List<Long> userIds,
			StringBuilder sb) {
		StringBuilder sb2 = new StringBuilder();
		if (sb == null) {
			for (UserInfo userInfo : DbQueries.getUserInfos(userIds)) {
				if(userInfo.getName().equals(userInfo.getAccount())){
					sb2.append(ViewUtil.maskPhone((userInfo.getName()))).append(",");
				} else
					sb2.append(userInfo.getName()).append(",");
			}
		} else
			sb2 = sb;
		if (sb2.length() == 0)
			return;
		// Drops the trailing comma, so "Ann,Bob," becomes "Ann,Bob".
		String str = sb2.subSequence(0, sb2.length() - 1).toString();
		List<MsgItem> items = message.getMsgFragList();
		// A message with no fragments is neither changed nor saved.
		if(items != null && !items.isEmpty()){
			MsgItem item = items.get(0);
			Logger.info(TAG, "replace message:" + str + "; " + item.getData());
			// The names go into groupChanged, which is serialized into the first fragment and
			// marked parsed. The recent contact is saved when present, otherwise the message.
			groupChanged.setMessage(str);
			item.setData(JsonUtil.toJson(groupChanged));
			item.setParsed(true);
			if(recentContact != null)
				ProcessorRegistry.getOrCreateProcessor(RecentContactProcessor.class).save(
						recentContact);
			else
				ProcessorRegistry.getOrCreateProcessor(MessageProcessor.class).save(message);
		}
	}

	private void loadUserInfo(List<Long> userIds) {
		// loadRequested limits each instance to one fetch, so a rerun from onResponse cannot keep
		// requesting the same ids.
		if(!loadRequested){
			loadRequested = true;
			ProcessorRegistry.getOrCreateProcessor(UserInfoProcessor.class).getUserInfos(userIds, this);
		}
	}

	/**
	 * Errors are ignored; loadRequested stays true, so this instance sends no further fetch.
	 */
	@Override
	public void onError(String sessionId, Object extra, int errorCode) {
	}

	@Override
	public void onResponse(Message2 message) throws Exception {
		// The response payload is unused; the rerun relies only on what the database query in run
		// now finds.
		DatabaseHelper.execute(this);
	}
}
