/*
 * Describes one corp in two forms: server JSON, whose short keys the Jackson annotations map, and
 * a local database row, which readFromCursor turns into a new Corp by column name. The treeRequest
 * flag lives only on the local side: Jackson skips it, but it is read back from the _tree_request
 * column.
 */
package com.solvinia.chat.bean.corp;

import android.database.Cursor;

import com.solvinia.android.bean.BaseBeanDB;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 企业信息bean类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Corp extends BaseBeanDB implements Serializable {

	/**
	 * Because this value is fixed, adding or removing fields does not by itself make Corps
	 * serialized earlier unreadable; changing a field's type still would.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 企业id
	 */
	@JsonProperty(value = "id")
	private Long corpId;
	/**
	 * 企业状态
	 */
	@JsonProperty(value = "st")
	private int status;
	/**
	 * 企业全称
	 */
	@JsonProperty(value = "fn")
	private String fullName;
	/**
	 * 企业简称
	 */
	@JsonProperty(value = "sn")
	private String shortName;
	/**
	 * 企业logo
	 */
	@JsonProperty(value = "logo")
	private String logoFile;
	/**
	 * 企业地址
	 */
	@JsonProperty(value = "addr")
	private String address;
	/**
	 * 企业主页
	 */
	@JsonProperty(value = "hp")
	private String homePage;
	/**
	 * 最多员工数
	 */
	@JsonProperty(value = "max")
	private int maxEmployeesAllow;
	/**
	 * 企业拥有者id
	 */
	@JsonProperty(value = "oid")
	private long ownerId;
	/**
	 * 更新时间戳
	 */
	@JsonProperty(value = "us")
	private long updateStamp;
	/**
	 * 企业类型，1为公司
	 */
	@JsonProperty(value = "t")
	private int corpType;
	/**
	 * 本地标记：1表示已取过该企业的组织结构树
	 */
	@JsonIgnore
	private int treeRequest;

	/**
	 * This is null, not 0, for a Corp built without an id, such as one read from a cursor lacking
	 * _id; unboxing it into a long would then throw NullPointerException.
	 */
	public Long getCorpId() {
		return corpId;
	}

	public void setCorpId(Long corpId) {
		this.corpId = corpId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getLogoFile() {
		return logoFile;
	}

	public void setLogoFile(String logoFile) {
		this.logoFile = logoFile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHomePage() {
		return homePage;
	}

	public void setHomePage(String homePage) {
		this.homePage = homePage;
	}

	public int getMaxEmployeesAllow() {
		return maxEmployeesAllow;
	}

	public void setMaxEmployeesAllow(int maxEmployeesAllow) {
		this.maxEmployeesAllow = maxEmployeesAllow;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
	}

	public long getUpdateStamp() {
		return updateStamp;
	}

	public void setUpdateStamp(long updateStamp) {
		this.updateStamp = updateStamp;
	}

	public int getCorpType() {
		return corpType;
	}

	public void setCorpType(int corpType) {
		this.corpType = corpType;
	}

	@JsonIgnore
	public int getTreeRequest() {
		return treeRequest;
	}

	@JsonIgnore
	public void setTreeRequest(int treeRequest) {
		this.treeRequest = treeRequest;
	}

	/**
	 * Reads the cursor's current row into a fresh Corp and leaves this instance untouched, so any
	 * Corp, even a blank one, can serve as a row factory.
	 */
	@Override
	public BaseBeanDB readFromCursor(Cursor cursor) {
		Corp corp = new Corp();
		// Each column is looked up by name and skipped when getColumnIndex returns -1. A query
		// that selects only some columns still works, and the rest keep their defaults: null for
		// corpId and the strings, 0 for the numbers.
		int columnIndex = cursor.getColumnIndex("_id");
		if (columnIndex != -1) {
			corp.setCorpId(cursor.getLong(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("_status");
		if (columnIndex != -1) {
			corp.setStatus(cursor.getInt(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("_full_name");
		if (columnIndex != -1) {
			corp.setFullName(cursor.getString(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("_short_name");
		if (columnIndex != -1) {
			corp.setShortName(cursor.getString(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("_logo_file_path");
		if (columnIndex != -1) {
			corp.setLogoFile(cursor.getString(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("_address");
		if (columnIndex != -1) {
			corp.setAddress(cursor.getString(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("_home_page");
		if (columnIndex != -1) {
			corp.setHomePage(cursor.getString(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("_max_employees_allow");
		if (columnIndex != -1) {
			corp.setMaxEmployeesAllow(cursor.getInt(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("_owner_id");
		if (columnIndex != -1) {
			corp.setOwnerId(cursor.getLong(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("_update_stamp");
		if (columnIndex != -1) {
			corp.setUpdateStamp(cursor.getLong(columnIndex));
		}
		// Restoring the local flag here means a corp whose tree was fetched still has treeRequest
		// 1 after a reload, even though the server JSON never carries it.
		columnIndex = cursor.getColumnIndex("_tree_request");
		if (columnIndex != -1) {
			corp.setTreeRequest(cursor.getInt(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("_corp_type");
		if (columnIndex != -1) {
			corp.setCorpType(cursor.getInt(columnIndex));
		}
		return corp;
	}
}
