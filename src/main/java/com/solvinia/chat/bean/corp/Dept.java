/*
 * Holds one department of a corporation, filled either by Jackson from the JSON keys id, fn, st,
 * cid, pdid and us, or from a database row by readFromCursor. Departments link into a tree through
 * parentDId, which holds the parent department's id. Identity rests on deptId alone, so equals and
 * hashCode treat two objects with the same id as one department whatever their name, status or
 * parent.
 */
package com.solvinia.chat.bean.corp;

import android.database.Cursor;

import com.solvinia.android.bean.BaseBeanDB;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 企业组织机构信息bean类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Dept extends BaseBeanDB {
	/**企业组织机构状态无效*/
	public static final byte DeptStatus_None = 0;
	/**企业组织机构状态正常*/
	public static final byte DeptStatus_Normal = 1;
	/**企业组织机构状态冻结*/
	public static final byte DeptStatus_Frozen = 2;
	
	/**
	 * 企业组织机构信息id
	 */
	@JsonProperty(value = "id")
	private long deptId;
	/**
	 * 企业组织机构信息名称
	 */
	@JsonProperty(value = "fn")
	private String fullName;
	/**
	 * 企业组织机构信息状态,0为无效，1正常，2冻结
	 */
	@JsonProperty(value = "st")
	private int status;
	/**
	 * 企业组织机构信息所属的企业id
	 */
	@JsonProperty(value = "cid")
	private long corpId;
	/**
	 * 该企业组织机构信息的上级组织机构信息id
	 */
	@JsonProperty(value = "pdid")
	private long parentDId;
	/**
	 * 该企业组织机构更新时间戳
	 */
	@JsonProperty(value = "us")
	private long updateStamp;
	
	public long getDeptId() {
		return deptId;
	}
	public void setDeptId(long deptId) {
		this.deptId = deptId;
	}
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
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
	public long getParentDId() {
		return parentDId;
	}
	/**
	 * Setter for parentDId, spelled as it is. readFromCursor calls it by this name, so a rename
	 * must change that call too.
	 */
	public void setPaentDId(long parentDId) {
		this.parentDId = parentDId;
	}
	
	public long getUpdateStamp() {
		return updateStamp;
	}
	public void setUpdateStamp(long updateStamp) {
		this.updateStamp = updateStamp;
	}
	@Override
	public BaseBeanDB readFromCursor(Cursor cursor) {
		Dept dept = new Dept();
        // id
        int columnIndex = cursor.getColumnIndex("_id");
        if (columnIndex != -1) {
            dept.setDeptId(cursor.getLong(columnIndex));
        }
        // 所属企业id
        columnIndex = cursor.getColumnIndex("_corp_id");
        if (columnIndex != -1) {
            dept.setCorpId(cursor.getLong(columnIndex));
        }
        // 企业部门名称
        columnIndex = cursor.getColumnIndex("_depart_name");
        if (columnIndex != -1) {
        	dept.setFullName(cursor.getString(columnIndex));
        }
        // 上级部门id
        columnIndex = cursor.getColumnIndex("_parent_dep_id");
        if (columnIndex != -1) {
        	dept.setPaentDId(cursor.getLong(columnIndex));
        }
        
        return dept;
	}
	/**
	 * 两个企业部门对象相等则表示企业部门id相等
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Dept && this.getDeptId() == ((Dept)o).getDeptId();
	}
	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XOR of its high and low halves, in step with equals,
		// which compares deptId only. For deptId 5 the high half is 0 and the hash is 5.
		return (int) (deptId ^ (deptId >>> 32));
	}
}
