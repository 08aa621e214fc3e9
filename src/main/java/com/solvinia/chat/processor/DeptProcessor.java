/*
 * Stores departments in the _departments table, fetches them by id over the socket connection and
 * caches department names for display. requestDepts sends command 55, and accept saves the reply
 * through saveAll. Batch writes remove cached names and notify department and worker-user
 * observers, and deleteDepts clears the whole cache.
 */
package com.solvinia.chat.processor;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.util.LruCache;

import com.solvinia.android.db.BeanDao;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.android.util.pinyin.PinyinUtil;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.corp.Dept;
import com.solvinia.chat.bean.corp.GetDeptReq;
import com.solvinia.chat.bean.corp.GetDeptRes;
import com.solvinia.chat.provider.ChatUris;

import java.util.Collection;
import java.util.List;

public class DeptProcessor extends BeanDao<Dept> {
	private static final String TAG = DeptProcessor.class.getSimpleName();
	private static final boolean DEBUG = false;
	private static final int CACHE_SIZE = 300;
	
	/**
	 * Maps a department id to its _depart_name. Only non-null names are cached.
	 */
	private LruCache<Long, String> nameCache = new LruCache<>(
			CACHE_SIZE);

	/**
	 * 通知部门信息变化，用于界面显示刷新
	 */
	@Override
	public void writeBatch(byte type, Dept dept, Collection<Dept> collection) {
		// Only the departments written here are evicted, unlike deleteDepts, which clears the
		// whole cache.
		if (dept != null) {
			nameCache.remove(dept.getDeptId());
		}
		if (collection != null) {
			for (Dept d : collection) {
				nameCache.remove(d.getDeptId());
			}
		}
		AppContextHolder.getContentResolver().notifyChange(ChatUris.DEPTS_URI, null);
		AppContextHolder.getContentResolver().notifyChange(ChatUris.WORKER_USER_URI, null);
	}

	@Override
	public String getTableName() {
		return "_departments";
	}

	@Override
	public ContentValues toContentValues(Dept entity) {
		ContentValues values = new ContentValues();
		if (entity.getDeptId() != 0) {
			values.put("_id", entity.getDeptId());
		}
		if (entity.getStatus() != 0) {
			values.put("_status", entity.getStatus());
		}
		if (entity.getFullName() != null) {
			// Whenever a name is set, its pinyin is stored beside it in _d_pinyin.
			values.put("_depart_name", entity.getFullName());
			values.put("_d_pinyin", PinyinUtil.toPinyin(entity.getFullName()));
		}
		if (entity.getCorpId() != 0) {
			values.put("_corp_id", entity.getCorpId());
		}
		// Unlike the other fields, this is written every time, so a save with parent id 0 stores 0
		// in _parent_dep_id.
		values.put("_parent_dep_id", entity.getParentDId());
		if (entity.getUpdateStamp() != 0) {
			values.put("_update_stamp", entity.getUpdateStamp());
		}
		return values;
	}


	/**
	 * Deletes with a single in(...) clause holding one placeholder per id, then clears the whole
	 * name cache.
	 */
	public void deleteDepts(List<Long> deptIdList) {
		String[] args = new String[deptIdList.size()];
		CollectionUtils.toStringList(deptIdList).toArray(args);
		deleteWhere("_id in(" + makePlaceholders(deptIdList.size())
				+ ")", args);
		nameCache.evictAll();
	}

	private String queryDeptName(long deptId) {
		String deptName = null;
		Cursor cursor = AppContextHolder.getContentResolver().query(ChatUris.DEPTS_URI,
				new String[] { "_depart_name" }, "_id =? ",
				new String[] { String.valueOf(deptId) }, null);

		// The cursor is closed here directly. A missing row or a null cursor gives null.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				deptName = cursor.getString(0);
			}
			cursor.close();
		}
		return deptName;
	}
	
	public String getDeptName(long deptId) {
		String corpName = null;
		// Checks the cache first, then the table. A null name is not cached, so an unknown id is
		// queried on every call.
		if ((corpName = nameCache.get(deptId)) == null) {
			if ((corpName = queryDeptName(deptId)) != null) {
				nameCache.put(deptId, corpName);
			}
		}
		return corpName;
	}

	/**
	 * Command 55. Its reply is handled by case 55 in accept.
	 */
	public void requestDepts(List<Long> deptIdList) {
		GetDeptReq req = new GetDeptReq();
		req.setDeptIdList(deptIdList);
		send((byte) 55, req, this);
	}

	private GetDeptRes handleDeptRes(Message2 packet) {
		GetDeptRes res = JsonUtil.fromJson(packet.getData(),
				GetDeptRes.class);
		if (res != null && res.getDeptList() != null) {
			saveAll(packet.getCmd(), res.getDeptList());
		}
		return res;
	}

	@Override
	public boolean accept(byte type, Message2 packet)
			throws Exception {
		/* 请求返回 */
		switch (type) {
		// Every type, handled or not, is passed on to super.accept, and its result is returned.
		case 55:
			handleDeptRes(packet);
			break;
		default:
			break;
		}
		return super.accept(type, packet);
	}

}
