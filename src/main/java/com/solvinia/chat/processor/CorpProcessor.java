/*
 * Keeps the local corp table in step with the server over the socket connection and answers
 * corp-name lookups from a small cache. startSync runs SyncTask on a pool thread, which prunes
 * corps the session no longer lists, requests missing corps and unfetched org trees, then asks for
 * changes since the last known stamp. Replies come back through accept, which saves corps,
 * departments and workers and stores the change stamp, and pushed notices arrive through onPacket.
 * Both change paths share applyNotifications, which turns notices into refetch requests and local
 * deletes.
 */
package com.solvinia.chat.processor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.LruCache;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.db.BeanDao;
import com.solvinia.android.db.PushHandler;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.android.util.Logger;
import com.solvinia.android.util.concurrent.ThreadPoolManager;
import com.solvinia.android.websocket.callback.ResponseCallback;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.TimeStamp;
import com.solvinia.chat.bean.auth.BindWorkerUserReq;
import com.solvinia.chat.bean.auth.BindWorkerUserRes;
import com.solvinia.chat.bean.corp.Corp;
import com.solvinia.chat.bean.corp.CorpChangedNotification;
import com.solvinia.chat.bean.corp.GetCorpChangedReq;
import com.solvinia.chat.bean.corp.GetCorpChangedRes;
import com.solvinia.chat.bean.corp.GetCorpReq;
import com.solvinia.chat.bean.corp.GetCorpRes;
import com.solvinia.chat.bean.corp.GetCorpTreeReq;
import com.solvinia.chat.bean.corp.GetCorpTreeRes;
import com.solvinia.chat.bean.corp.Worker;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.common.dao.DbQueries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * Stores corps in the "_corps" table. It answers its own requests in accept and takes
 * server pushes in onPacket.
 */
public class CorpProcessor extends BeanDao<Corp> implements PushHandler {
	private static final String TAG = CorpProcessor.class.getSimpleName();

	/**
	 * This is the key under which TimeStampProcessor keeps the stamp from the last change reply.
	 * SyncTask prefers it over the table stamps.
	 */
	private static final String TIME_STAMP_CORP_CHANGE_NOTIFY = "time_stamp_corp_change_notify";

	private static final boolean DEBUG = false;

	/**
	 * Largest number of corp names held in nameCache. Entries leave when evicted by size or when
	 * corps are saved or deleted.
	 */
	private static final int CACHE_SIZE = 300;
	/**
	 * Holds the handle of the last submitted SyncTask. startSync checks it so a second sync does
	 * not start while one is still running.
	 */
	private Future<?> syncFuture;
	/**
	 * Maps a corp id to its _full_name. Only non-null names are stored, so an id with no row is
	 * queried again on every call.
	 */
	private LruCache<Long, String> nameCache = new LruCache<>(
			CACHE_SIZE);

	/**
	 * 通知企业信息变化，用于界面显示刷新
	 */
	@Override
	public void writeBatch(byte type, Corp corp, Collection<Corp> oldCorp) {
		// Drops every cached name, not just this corp's, so no name older than this write can be
		// returned.
		nameCache.evictAll();
		AppContextHolder.getContentResolver().notifyChange(ChatUris.CORPS_URI, null);
	}

	@Override
	public String getTableName() {
		return "_corps";
	}

	@Override
	public ContentValues toContentValues(Corp entity) {
		ContentValues values = new ContentValues();
		// Only fields that are set are put: null strings and zero numbers are skipped. An update
		// therefore leaves those columns untouched, and a field cannot be written back to 0 this
		// way. For example, a Corp with only treeRequest 1 yields just {_tree_request: 1}, which
		// handleCorpTreeRes uses to flag rows.
		if (entity.getCorpId() != null) {
			values.put("_id", entity.getCorpId());
		}
		if (entity.getStatus() != 0) {
			values.put("_status", entity.getStatus());
		}
		if (entity.getFullName() != null) {
			values.put("_full_name", entity.getFullName());
		}
		if (entity.getShortName() != null) {
			values.put("_short_name", entity.getShortName());
		}
		if (entity.getLogoFile() != null) {
			values.put("_logo_file_path", entity.getLogoFile());
		}
		if (entity.getAddress() != null) {
			values.put("_address", entity.getAddress());
		}
		if (entity.getHomePage() != null) {
			values.put("_home_page", entity.getHomePage());
		}
		if (entity.getMaxEmployeesAllow() != 0) {
			values.put("_max_employees_allow", entity.getMaxEmployeesAllow());
		}
		if (entity.getOwnerId() != 0) {
			values.put("_owner_id", entity.getOwnerId());
		}
		if (entity.getUpdateStamp() != 0) {
			values.put("_update_stamp", entity.getUpdateStamp());
		}
		if (entity.getTreeRequest() != 0) {
			values.put("_tree_request", entity.getTreeRequest());
		}
        if (entity.getCorpType() != 0) {
            values.put("_corp_type", entity.getCorpType());
        }

		return values;
	}

	private boolean exists(Corp corp, SQLiteDatabase database) {
		boolean ret = false;
		// Returns true when at least one row has this corp's _id, because moveToFirst fails on an
		// empty result.
		Cursor cursor = database.query(getTableName(), null, "_id=?",
				new String[] { String.valueOf(corp.getCorpId()) }, null, null,
				null);
		if (cursor != null) {
			ret = cursor.moveToFirst();
		}
		DbQueries.closeCursor(cursor);
		return ret;
	}

	@Override
	public long saveBean(Corp entity, SQLiteDatabase database) {
		long id = -1;
		// The cache is evicted before the write so that a later getCorpName rereads the new
		// _full_name.
		nameCache.evictAll();
		// This acts as an upsert keyed by _id. The return value means different things: the update
		// branch gives the number of rows changed, while the insert branch gives the new row id,
		// or -1 on error.
		if (exists(entity, database)) {
			ContentValues values = toContentValues(entity);
			if (values != null) {
				id = database.update(getTableName(), values, "_id=?",
						new String[] { String.valueOf(entity.getCorpId()) });
			}

		} else {
			ContentValues values = toContentValues(entity);
			if (values != null) {
				id = database.insert(getTableName(), null, values);
			}
		}
		return id;

	}

	/**
	 * Adds each id in corpIds that has a local row to storedCorpIds, and to localTreeCorpIds
	 * too when its tree was already fetched (_tree_request = 1). Callers must pass a
	 * non-empty list, because there is one placeholder per id.
	 */
	private void loadTreeRequestFlags(List<Long> corpIds,
			List<Long> storedCorpIds, List<Long> localTreeCorpIds) {
		String[] args = new String[corpIds.size()];
		CollectionUtils.toStringList(corpIds).toArray(args);
		Cursor cursor = AppContextHolder.getContentResolver().query(ChatUris.CORPS_URI, new String[] {
				"_id", "_tree_request" },
				"_id in(" + makePlaceholders(corpIds.size()) + ")",
				args, null);
		if (cursor != null) {
			// On an empty cursor, moveToFirst leaves it past the last row, so the loop body never
			// runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				long corpId = cursor.getLong(0);
				storedCorpIds.add(corpId);
				if (cursor.getInt(1) == 1) {
					localTreeCorpIds.add(corpId);
				}
				cursor.moveToNext();
			}
		}
		DbQueries.closeCursor(cursor);
	}

	/**
	 * Returns every _id in the corp table, read through the content provider. An empty table or a
	 * null cursor gives an empty list.
	 */
	private List<Long> loadAllCorpIds() {
		List<Long> result = new ArrayList<>();
		Cursor cursor = AppContextHolder.getContentResolver().query(ChatUris.CORPS_URI,
				new String[] { "_id" }, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				result.add(cursor.getLong(0));
				cursor.moveToNext();
			}
		}
		DbQueries.closeCursor(cursor);
		return result;
	}

	/**
	 * Returns the _corp_id of the first worker id, in set iteration order, whose row also has
	 * _w_user_id equal to the current user, or null if none matches. It reads worker rows, so it
	 * must run before those rows are deleted.
	 */
	private Long findFirstCorpId(Set<Long> workerIds) {
		
		Long corpID = null;
		List<Long> workerIdList = new ArrayList<>(workerIds);
		for(int i = 0; i < workerIds.size(); i++) {
			Cursor cursor = AppContextHolder.getContentResolver().query(ChatUris.WORKERS_URI, new String[] {
					"_corp_id"
					}, "_id = ? AND _w_user_id = ?",
					new String[] { String.valueOf(workerIdList.get(i)), String.valueOf(UserSession.getInstance().getUserId())}, null);
			if (cursor != null && cursor.moveToFirst()) {
				corpID = Long.valueOf(cursor.getLong(cursor
						.getColumnIndex("_corp_id")));
				corpID = Long.valueOf(cursor.getLong(cursor
					.getColumnIndex("_corp_id")));
				DbQueries.closeCursor(cursor);
				break;
			}
			DbQueries.closeCursor(cursor);
		}
		return corpID;
	}

	/**
	 * Returns the newest _update_stamp across the corp, department and worker tables using one raw
	 * SQL query. It returns -1 when the query yields no row.
	 */
	private long getLastUpdateStamp() {
		Cursor cursor = AppContextHolder.getContentResolver()
				.query(ChatUris.RAW_SQL_URI,
						null,
						"select max(_update_stamp) from( "
								+ "select max(_update_stamp) as _update_stamp from _corps "
								+ "union "
								+ "select max(_update_stamp) as _update_stamp from _departments "
								+ "union "
								+ "select max(_update_stamp) as _update_stamp from _workers"
								+ ")", null, null);
		long stamp = -1;
		if (cursor != null && cursor.moveToFirst()) {
			stamp = cursor.getLong(0);
		}
		DbQueries.closeCursor(cursor);
		return stamp;
	}

	/**
	 * Deletes the listed corp rows with one in(...) clause holding one placeholder per id. The
	 * callers here only pass non-empty lists.
	 */
	public void deleteCorps(List<Long> corpIdList) {
		String[] args = new String[corpIdList.size()];
		CollectionUtils.toStringList(corpIdList).toArray(args);
		deleteWhere("_id in(" + makePlaceholders(corpIdList.size())
				+ ")", args);
	}

	private String queryCorpName(long corpId) {
		String corpName = null;
		Cursor cursor = AppContextHolder.getContentResolver().query(ChatUris.CORPS_URI,
				new String[] { "_full_name" }, "_id =? ",
				new String[] { String.valueOf(corpId) }, null);
		if (cursor != null && cursor.moveToFirst()) {
			corpName = cursor.getString(0);
		}
		DbQueries.closeCursor(cursor);
		return corpName;
	}
	
	public String getCorpName(long corpId) {
		String corpName = null;
		// Checks the cache first, then runs one query on _full_name. A null result, from a missing
		// row or a null name, is returned without being cached.
		if ((corpName = nameCache.get(corpId)) == null) {
			if ((corpName = queryCorpName(corpId)) != null) {
				nameCache.put(corpId, corpName);
			}
		}
		return corpName;
	}

	/**
	 * Runs on a pool thread. Each call goes through the CorpProcessor held by ProcessorRegistry.
	 */
	private class SyncTask implements Runnable {
		@Override
		public void run() {
			List<Long> userCorpIds = UserSession.getInstance().getCorpsIds();
			List<Long> initRequestCorpIds = UserSession.getInstance().getCorpsIds();
			// With no session corp ids, nothing is pruned or requested and the local table is left
			// as it is.
			if(userCorpIds == null || userCorpIds.isEmpty()){
				Logger.log(TAG, "no corp Id in Cookie");
				return;
			}

			// 裁减掉不需要的Corp
			List<Long> localCorpIds = ProcessorRegistry.getOrCreateProcessor(
					CorpProcessor.class).loadAllCorpIds();
			// After removeAll, localCorpIds holds the corps stored locally that the session no
			// longer lists. For example, local [1,2,3] and session [2,3,4] leave [1], which is
			// then deleted.
			localCorpIds.removeAll(userCorpIds);
			if (localCorpIds.size() > 0) {
				deleteCorps(localCorpIds);
			}

			List<Long> storedCorpIds = new ArrayList<>();
			List<Long> localTreeCorpIds = new ArrayList<>();

			// Fills storedCorpIds with the session corps that have a row, and localTreeCorpIds
			// with those whose tree was already fetched. userCorpIds is non-empty here, which the
			// method needs.
			ProcessorRegistry.getOrCreateProcessor(
					CorpProcessor.class).loadTreeRequestFlags(userCorpIds,
							storedCorpIds,
							localTreeCorpIds);

			// 只请求本地还没有的公司
			userCorpIds.removeAll(storedCorpIds);
			// userCorpIds now keeps only corps with no local row, and initRequestCorpIds the corps
			// whose tree was not fetched yet. Only those are fetched below.
			initRequestCorpIds.removeAll(localTreeCorpIds);

			if(userCorpIds.isEmpty() == false) {
				ProcessorRegistry.getOrCreateProcessor(
						CorpProcessor.class).requestCorps(userCorpIds);
			}
			if(initRequestCorpIds.isEmpty() == false) {
				ProcessorRegistry.getOrCreateProcessor(
						CorpProcessor.class).requestCorpTrees(initRequestCorpIds);
			}


			// 同步差量
			TimeStampProcessor timeStampProcessor = ProcessorRegistry
					.getOrCreateProcessor(TimeStampProcessor.class);
			// The stamp from the last change reply wins. The table maximum is used only when no
			// stamp is stored (-1).
			long stamp = timeStampProcessor
					.getStampTime(TIME_STAMP_CORP_CHANGE_NOTIFY);
			if (stamp == -1) {
				stamp = ProcessorRegistry.getOrCreateProcessor(
						CorpProcessor.class).getLastUpdateStamp();
			}

			// If there is no stamp at all, the change request is skipped. Changes are asked only
			// for corps that already had rows, because missing corps were requested in full above.
			if (stamp != -1) {
				ProcessorRegistry.getOrCreateProcessor(
						CorpProcessor.class).requestCorpChanges(stamp,
						storedCorpIds);
			}
		}
	}

	public void startSync() {
		// Only one sync runs at a time. A task is submitted when none was started or the last one
		// finished; otherwise the call is only logged.
		if (syncFuture == null || syncFuture.isDone()) {
			syncFuture = ThreadPoolManager.getExecutor().submit(new SyncTask());
		} else {
			Logger.log(TAG, "skip, Pre sync task hasn't done");
		}
	}

	/**
	 * Command 51. Its reply is handled by case 51 in accept.
	 */
	public void requestCorps(List<Long> corpIdList) {
		GetCorpReq req = new GetCorpReq();
		req.setCorpIdList(corpIdList);
		send((byte) 51, req, this);
	}

	/**
	 * Sends command 49, answered in case 49 of accept. That handler flags the listed corps' trees
	 * as fetched.
	 */
	public void requestCorpTrees(List<Long> corpIdList) {
		GetCorpTreeReq req = new GetCorpTreeReq();
		req.setCorpIdList(corpIdList);
		send((byte) 49, req, this);
	}

	/**
	 * Sends command 63, answered in case 63 of accept. That handler applies the reply's notices
	 * and stores its stamp under TIME_STAMP_CORP_CHANGE_NOTIFY.
	 */
	public void requestCorpChanges(Long stamp, List<Long> corpIdList) {
		GetCorpChangedReq req = new GetCorpChangedReq();
		req.setStamp(stamp);
		req.setCorpIdList(corpIdList);
		send((byte) 63, req, this);
	}

	/**
	 * Command 61 is also matched in accept. On success that handler replaces the session
	 * corp ids and restarts sync.
	 */
	public void bindWorkerUser(String password, long wid, ResponseCallback callback) {
		BindWorkerUserReq req = new BindWorkerUserReq(password, wid);
		send((byte) 61, req, callback);
	}

	private GetCorpRes handleCorpRes(Message2 packet) {
		// Saves the returned corps under the packet's command type. A null parse result changes
		// nothing.
		GetCorpRes res = JsonUtil.fromJson(packet.getData(),
				GetCorpRes.class);
		if (res != null) {
			saveAll(packet.getCmd(), res.getCorpInfoList());
		}
		return res;
	}

	private GetCorpTreeRes handleCorpTreeRes(Message2 packet) {
		// Saves departments and workers through their processors and asks for user info of workers
		// with a non-zero user id. It then marks the requested corps with _tree_request 1, so the
		// next SyncTask skips their trees.
		GetCorpTreeRes res = JsonUtil.fromJson(packet.getData(),
				GetCorpTreeRes.class);
		if (res != null) {
			

			if (res.getDeptList() != null) {
				ProcessorRegistry.getOrCreateProcessor(DeptProcessor.class)
						.saveAll(packet.getCmd(), res.getDeptList());
			}

			if (res.getWorkerList() != null) {
				ProcessorRegistry.getOrCreateProcessor(WorkerProcessor.class)
						.saveAll(packet.getCmd(), res.getWorkerList());
				List<Long> uids = new ArrayList<>();
				for (Worker worker : res.getWorkerList()) {
					if (worker.getUserId() != 0) {
						uids.add(worker.getUserId());
					}
				}
				ProcessorRegistry.getOrCreateProcessor(UserInfoProcessor.class).getUserInfos(uids, null);
			}
			// The request is read from the packet's extra to learn which corps this tree covers.
			// Without it, no corp is flagged.
			GetCorpTreeReq req = (GetCorpTreeReq)packet.getExtra();
			if (req != null) {
				List<Long> idList = req.getCorpIdList();
				if (!idList.isEmpty()) {
					Corp treeCorp = new Corp();
					treeCorp.setTreeRequest(1);
					String args[] = new String[idList.size()];
					CollectionUtils.toStringList(new ArrayList<>(idList)).toArray(args);
					update(treeCorp, "_id in ("
							+ makePlaceholders(idList.size()) + ")", args);
				}
			}else {
				Logger.d(TAG,"no request data");
			}
		}
		return res;
	}

	private GetCorpChangedRes handleCorpChangedRes(Message2 packet) {
		GetCorpChangedRes res = JsonUtil.fromJson(packet.getData(),
				GetCorpChangedRes.class);
		// The stamp is stored only when the reply has a notice list, so a reply without one keeps
		// the previous stamp for the next sync.
		if (res != null && res.getNotificationList() != null) {
			applyNotifications(res.getNotificationList());
			TimeStamp timeStamp = new TimeStamp(
					TIME_STAMP_CORP_CHANGE_NOTIFY, res.getStamp());
			ProcessorRegistry.getOrCreateProcessor(TimeStampProcessor.class)
					.save(timeStamp);
		}
		return res;
	}

	private CorpChangedNotification handleCorpChangedNotification(Message2 packet) {
		CorpChangedNotification notification = JsonUtil.fromJson(packet.getData(),
				CorpChangedNotification.class);
		if (notification != null) {
			applyNotifications(Collections.singletonList(notification));
		}
		return notification;
	}

	private void applyNotifications(List<CorpChangedNotification> notificationList) {

		// Notices are sorted by which ids are set. Dept and worker both 0 means a corp notice,
		// only worker set means a worker notice, and only dept set means a dept notice; both set
		// is ignored. Type 3 means delete, type 2 (and type 1 for workers and depts) means
		// refetch, and corp type 1 is ignored. The sets drop duplicate ids.
		Set<Long> corpChanged = new HashSet<>();
		Set<Long> depChanged = new HashSet<>();
		Set<Long> workerChanged = new HashSet<>();
		Set<Long> corpDeleted = new HashSet<>();
		Set<Long> depDeleted = new HashSet<>();
		Set<Long> workerDeleted = new HashSet<>();
		for (CorpChangedNotification n : notificationList) {
			long corpId,deptId,workerId;
			corpId = n.getCorpId();
			deptId = n.getDeptId();
			workerId = n.getWorkerId();
			if (deptId == 0 && workerId == 0) {

				Logger.log(TAG, "corp change: " + corpId);
				if (n.getType() == 3) { // delete
					corpDeleted.add(corpId);
				}
				else if (n.getType() == 2){
					corpChanged.add(corpId);
				}
			} else if (deptId == 0 && workerId != 0) {

				Logger.log(TAG, "work change: " + workerId);
				if (n.getType() == 1){
					workerChanged.add(workerId);
				} else if (n.getType() == 3) { // delete
					workerDeleted.add(workerId);
				}
				else if (n.getType() == 2){
					workerChanged.add(workerId);
				}
			} else if (deptId != 0 && workerId == 0) {
				Logger.log(TAG, "depart change: " + deptId);
				if (n.getType() == 1) {
					depChanged.add(deptId);
				} else if (n.getType() == 3) { // delete
					depDeleted.add(deptId);
				} else if (n.getType() == 2){
					depChanged.add(deptId);
				}
			}
		}

		// Refetch requests go out before local deletes. For example, one notice with corp 5, dept
		// 0, worker 0 and type 2 gives requestCorps([5]).
		if(corpChanged.isEmpty() == false) {
			requestCorps(new ArrayList<Long>(corpChanged));
		}

		if(depChanged.isEmpty() == false) {
			ProcessorRegistry.getOrCreateProcessor(DeptProcessor.class)
					.requestDepts(new ArrayList<Long>(depChanged));
		}

		if(workerChanged.isEmpty() == false) {
			ProcessorRegistry.getOrCreateProcessor(WorkerProcessor.class)
					.requestWorkers(new ArrayList<Long>(workerChanged));
		}

		if(corpDeleted.isEmpty() == false) {
			deleteCorps(new ArrayList<Long>(corpDeleted));
		}

		if(depDeleted.isEmpty() == false) {
			ProcessorRegistry.getOrCreateProcessor(DeptProcessor.class)
					.deleteDepts(new ArrayList<Long>(depDeleted));
		}

		if(workerDeleted.isEmpty() == false) {
			// The corp lookup reads worker rows, so it must run before deleteByIds removes them.
			// The matched corp's local row is deleted too, and corpDeleted is reused to hold just
			// that id.
			Long corpID = findFirstCorpId(workerDeleted);
			corpDeleted.clear();
			if(corpID != null) {
				corpDeleted.add(corpID);
				deleteCorps(new ArrayList<Long>(corpDeleted));
			}
			ProcessorRegistry.getOrCreateProcessor(WorkerProcessor.class)
					.deleteByIds(new ArrayList<Long>(workerDeleted));
		}
	}

	private BindWorkerUserRes handleBindWorkerUserRes(Message2 packet) {
		BindWorkerUserRes res = JsonUtil.fromJson(packet.getData(),
				BindWorkerUserRes.class);
		if (res != null) {
			// Any other result code leaves the session corp ids and local data unchanged.
			if(res.getCode() == BindWorkerUserRes.BindWorkerUserCode_None ){
				UserSession.getInstance().setCorpsIds(res.getCompanyIDs());
				startSync();
			}
		}
		return res;
	}

	@Override
	public boolean accept(byte type, Message2 packet)
			throws Exception {
		/* 请求返回 */
		switch (type) {
		case 51:
			handleCorpRes(packet);
			break;
		case 49:
			handleCorpTreeRes(packet);
			break;
		case 63:
			handleCorpChangedRes(packet);
			break;
		case 61:
			handleBindWorkerUserRes(packet);
			break;
		// Unknown types return false without reaching super.accept. Handled types go on to
		// super.accept after their handler runs.
		default:
			return false;
		}
		return super.accept(type, packet);
	}

	@Override
	public void onPacket(byte type, Message2 packet) throws Exception {
		/* 服务端推送 */
		switch (type) {
		// Type 64 is a pushed change notice. It is applied like one entry of a change reply, but
		// it does not update the stored stamp.
		case 64:
			handleCorpChangedNotification(packet);
			break;
		default:
			break;
		}
	}
}
