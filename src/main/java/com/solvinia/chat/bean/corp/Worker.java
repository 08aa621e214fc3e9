/*
 * Holds one company worker, filled either by Jackson from a server reply, with short JSON keys
 * mapped to the fields, or from a row of the local workers table through readFromCursor. Each
 * cursor column is read only when the cursor contains it, so a query that selects a subset of
 * columns leaves the other fields at their Java defaults (0 or null). The department id list lives
 * in one text column and is rebuilt on reading by splitting it and parsing each part.
 */
package com.solvinia.chat.bean.corp;

import android.database.Cursor;

import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.android.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 企业工作人员信息bean类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Worker extends BaseBeanDB {

	private static final long serialVersionUID = 1L;

	/**
	 * 工作人员id
	 */
	@JsonProperty(value = "wid")
	private long workerid;
	/**
	 * 绑定的用户id，0表示未绑定
	 */
	@JsonProperty(value = "uid")
	private long userId;
	/**
	 * 工作人员姓名
	 */
	@JsonProperty(value = "fn")
	private String fullname;
	/**
	 * 工作人员状态
	 */
	@JsonProperty(value = "st")
	private int status;
	/**
	 * 所属企业id
	 */
	@JsonProperty(value = "cid")
	private long corpId;
	/**
	 * 所属部门id列表，0表示企业本身
	 */
	@JsonProperty(value = "dids")
	private List<Long> deptIdList;
	/**
	 * 权限
	 */
	@JsonProperty(value = "p")
	private int permmision;
	@JsonProperty(value = "mb")
	private String mobile;
	/**
	 * 职位
	 */
	@JsonProperty(value = "post")
	private String post;
	@JsonProperty(value = "tel")
	private String tel;
	@JsonProperty(value = "ac")
	private String userAccount;
	/**
	 * 更新时间戳
	 */
	@JsonProperty(value = "us")
	private long updateStamp;

	public long getWorkerid() {
		return workerid;
	}

	public void setWorkerid(long workerid) {
		this.workerid = workerid;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getCorpId() {
		return corpId;
	}

	public void setCorpId(long corpId) {
		this.corpId = corpId;
	}

	public List<Long> getDeptIdList() {
		return deptIdList;
	}

	public void setDeptIdList(List<Long> deptIdList) {
		this.deptIdList = deptIdList;
	}

	public int getPermmision() {
		return permmision;
	}

	public void setPermmision(int permmision) {
		this.permmision = permmision;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public long getUpdateStamp() {
		return updateStamp;
	}

	public void setUpdateStamp(long updateStamp) {
		this.updateStamp = updateStamp;
	}

	@Override
	public BaseBeanDB readFromCursor(Cursor cursor) {
		// Builds a fresh Worker rather than filling this one, so the receiver only acts as a
		// factory and is left unchanged.
		return readFromCursor(cursor, new Worker());
	}

	/**
	 * Fills and returns the given instance from the _workers columns; "_parent_dep_ids" holds the
	 * department ids joined with commas.
	 */
	public BaseBeanDB readFromCursor(Cursor cursor, Worker worker) {
		// getColumnIndex returns -1 for a column the query did not select, and each block below
		// then skips that field.
		int columnIndex = cursor.getColumnIndex("_id");
		if (columnIndex != -1) {
			// _id is the table's primary key and holds the worker id, so saving the same worker
			// again overwrites its row.
			worker.setWorkerid(cursor.getLong(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("_w_user_id");
		if (columnIndex != -1) {
			worker.setUserId(cursor.getLong(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("_name");
		if (columnIndex != -1) {
			worker.setFullname(cursor.getString(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("_status");
		if (columnIndex != -1) {
			worker.setStatus(cursor.getInt(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("_corp_id");
		if (columnIndex != -1) {
			worker.setCorpId(cursor.getLong(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("_parent_dep_ids");
		if (columnIndex != -1) {
			// When split gives null, the department list is not set at all, so it stays null (or
			// keeps the value of a reused instance) rather than becoming empty.
			String[] ids = CollectionUtils.split(cursor.getString(columnIndex));
			if (ids != null) {
				List<Long> deptIds = new ArrayList<Long>();
				for (String id : ids) {
					// Each part must be a whole number, e.g. parts "1" and "5" give [1, 5]; a part
					// such as "" or "3a" makes Long.valueOf throw NumberFormatException and ends
					// the whole read.
					deptIds.add(Long.valueOf(id));
				}
				worker.setDeptIdList(deptIds);
			}
		}
		columnIndex = cursor.getColumnIndex("_permission");
		if (columnIndex != -1) {
			worker.setPermmision(cursor.getInt(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("_mobile");
		if (columnIndex != -1) {
			worker.setMobile(cursor.getString(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("_post");
		if (columnIndex != -1) {
			worker.setPost(cursor.getString(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("_tel");
		if (columnIndex != -1) {
			worker.setTel(cursor.getString(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("_user_account");
		if (columnIndex != -1) {
			worker.setUserAccount(cursor.getString(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("_update_stamp");
		if (columnIndex != -1) {
			worker.setUpdateStamp(cursor.getLong(columnIndex));
		}
		// Returns the instance passed in; when one Worker is reused across rows, fields whose
		// columns are absent keep the previous row's values.
		return worker;
	}
}
