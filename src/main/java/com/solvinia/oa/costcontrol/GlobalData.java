/*
 * A process-wide singleton that holds shared cost-approval state in public fields, plus a worker
 * lookup. The lookup uses an LRU cache in front of the chat worker content provider. getGlobalData
 * creates the instance on its first call, and every caller then reads and writes the same fields
 * and cache.
 */
package com.solvinia.oa.costcontrol;

import android.database.Cursor;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.oa.common.bean.Worker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalData {

	private static GlobalData gd = null;
	public Map<String,Object> maps = new HashMap<String,Object>();
    public String fl_id = "";//经费基本信息fs_id
	public List<Worker> workerList = new ArrayList<Worker>();
	public String status = "";
	public String ceo = "";
    public int tableCode = 0; //申请经费表单ID
    public String workName = ""; //经费名称
    public int tag = 0;

	public static GlobalData getGlobalData() {
		if (gd == null)
			gd = new GlobalData();
		return gd;
	}

	/**
	 * Holds up to 300 workers; beyond that the least recently used entry is evicted.
	 */
	private static final int workerCacheSize = 300;

	private LruCache<String, Worker> workerCache = new LruCache<String, Worker>(
			workerCacheSize);

	/**
	 * WorkerId和Worker的缓存
	 */
	public Worker workerMap(String workerId) {
		// Passes no name, so a miss in both the cache and the provider returns null.
		return workerMap(workerId, null);
	}	
	
	/**
	 * A cache hit returns the cached worker directly. On a miss, the provider row whose _id equals
	 * workerId is copied into a Worker, with the _avatar column as the avatar. That worker is
	 * cached only when the row has user info. Otherwise a user-info request is started and the
	 * uncached worker is still returned, so later calls query the provider again.
	 */
	public Worker workerMap(String workerId, String fullName) {
		Worker worker = null;
		if (workerCache.get(workerId) != null){
			worker = workerCache.get(workerId);
		} else {
			String where = "_id=?";
			Cursor cursor = AppContextHolder.getContentResolver().query(ChatUris.WORKER_USER_URI,
					null, where,
					new String[] { workerId }, null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					WorkerInfo workerM = (WorkerInfo) new WorkerInfo().readFromCursor(cursor);
					String ua = cursor
							.getString(cursor
									.getColumnIndex("_avatar"));
					worker = new Worker();
					worker.id = workerM.getWorkerid();
                    worker.cid = workerM.getCorpId();
                    worker.uid = workerM.getUserId();
					worker.mb = workerM.getMobile();
					worker.fn = workerM.getFullname();
					worker.ua = ua;
                    worker.pdids = workerM.getDeptIdList();
                    
					if (workerM.isNoUserInfo()) {
						ProcessorRegistry.getOrCreateProcessor(
								UserInfoProcessor.class).getUserInfos(
								workerM.getUserId(), null);
					} else {
						workerCache.put(workerId, worker);
					}
				}
				cursor.close();
			} else {
				worker = null;
			}
			// Used only when the provider gave nothing and a name is present. workerId must then
			// be numeric, because Long.valueOf throws NumberFormatException otherwise. This stub
			// worker is never cached.
			if (worker == null && !TextUtils.isEmpty(fullName)) {
				worker = new Worker();
				worker.id =Long.valueOf(workerId);
				worker.fn = fullName;
			}
		}
		return worker;
	}
		
}
