/*
 * Mirrors the user cache for corporate worker records in the _workers table. requestWorkers sends
 * the ids as cmd 59. accept parses the answer's worker list and saves it, and writeBatch then
 * notifies the four views that show worker data. toContentValues maps only the fields that carry a
 * value, and stores a pinyin form of the full name next to it. deleteByIds removes rows by id
 * through a parameterized IN clause.
 */
package com.solvinia.chat.processor;

import android.content.ContentValues;

import com.solvinia.android.db.BeanDao;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.android.util.Logger;
import com.solvinia.android.util.pinyin.PinyinUtil;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.corp.GetWorkerReq;
import com.solvinia.chat.bean.corp.GetWorkerRes;
import com.solvinia.chat.bean.corp.Worker;
import com.solvinia.chat.provider.ChatUris;

import java.util.Collection;
import java.util.List;

public class WorkerProcessor extends BeanDao<Worker> {
	private static final boolean DEBUG = true;

	private static final String TAG = WorkerProcessor.class.getSimpleName();

	/**
	 * Always notifies all four URIs, whatever the cmd or values, so dependent cursors requery.
	 */
	@Override
	public void writeBatch(byte cmd, Worker bean,
			Collection<Worker> values) {
		AppContextHolder.getContentResolver().notifyChange(
				ChatUris.WORKERS_URI, null);
		AppContextHolder.getContentResolver().notifyChange(
				ChatUris.WORKER_USER_URI, null);
		AppContextHolder.getContentResolver().notifyChange(
				ChatUris.CONVERSATIONS_URI, null);
		AppContextHolder.getContentResolver().notifyChange(
				ChatUris.ROSTERS_URI, null);

	}

	@Override
	public String getTableName() {
		return "_workers";
	}

	@Override
	public ContentValues toContentValues(Worker worker) {
		ContentValues contentValues = new ContentValues();
		if (worker.getWorkerid() != 0) {
			contentValues.put("_id",
					worker.getWorkerid());
		}
		if (worker.getUserId() != 0) {
			contentValues.put("_w_user_id",
					worker.getUserId());
		}

		if (worker.getFullname() != null) {
			contentValues.put("_name",
					worker.getFullname());
			contentValues.put("_pinyin",
					PinyinUtil.toPinyin(worker.getFullname()));
		}
		if (worker.getStatus() != 0) {
			contentValues.put("_status",
					worker.getStatus());
		}
		if (worker.getCorpId() != 0) {
			contentValues.put("_corp_id",
					worker.getCorpId());
		}
		// The department id list is flattened into one string column, and an empty list leaves the
		// stored value alone.
		if (null != worker.getDeptIdList() && !worker.getDeptIdList().isEmpty()) {
			contentValues.put("_parent_dep_ids",
					CollectionUtils.join(worker.getDeptIdList()));
		}
		if (worker.getPermmision() != 0) {
			contentValues.put("_permission",
					worker.getPermmision());
		}
		if (worker.getMobile() != null) {
			contentValues.put("_mobile",
					worker.getMobile());
		}
		if (worker.getPost() != null) {
			contentValues.put("_post",
					worker.getPost());
		}
		if (worker.getTel() != null) {
			contentValues.put("_tel",
					worker.getTel());
		}

		if (worker.getUserAccount() != null) {
			contentValues.put("_user_account",
					worker.getUserAccount());
		}
		if (worker.getUpdateStamp() != 0) {
			contentValues.put(
					"_update_stamp",
					worker.getUpdateStamp());
		}
		return contentValues;
	}

	/**
	 * Binds each id as a string argument, with one placeholder per id, so ids [4, 9] give two
	 * arguments, "4" and "9".
	 */
	public void deleteByIds(List<Long> ids) {
		List<String> idListStr = CollectionUtils.toStringList(ids);
		String[] idList = new String[ids.size()];
		idListStr.toArray(idList);
		deleteWhere("_id in(" + makePlaceholders(ids.size()) + ")", idList);
	}

	public void requestWorkers(List<Long> ids) {
		if (DEBUG) {
			Logger.d(TAG, "getWorkersInfo:" + ids.toString());
		}
		GetWorkerReq getWorkerReq = new GetWorkerReq();
		getWorkerReq.setWorkerIdList(ids);
		// The answer comes back as cmd 59, and accept saves every worker in its list.
		send((byte) 59, getWorkerReq, this);
	}

	/**
	 * When parsing fails or the list is null, nothing is saved and the result, possibly null, is
	 * returned.
	 */
	private GetWorkerRes handleGetWorkerRes(Message2 message) {

		GetWorkerRes getWorkerRes = JsonUtil.fromJson(message.getData(),
				GetWorkerRes.class);

		if (null != getWorkerRes && null != getWorkerRes.getWorkerList()) {
			saveAll(message.getCmd(), getWorkerRes.getWorkerList());
		}
		return getWorkerRes;
	}

	/**
	 * Every cmd, handled here or not, is passed on to super.accept, whose result is returned.
	 */
	@Override
	public boolean accept(byte cmd, Message2 message) throws Exception {
		switch (cmd) {
		case 59:
			handleGetWorkerRes(message);
			break;

		default:
			break;
		}
		return super.accept(cmd, message);
	}

}
