/*
 * Carries one corporation-change notice as Jackson decodes it from JSON. The keys cid, wid, did, t
 * and st fill corpId, workerId, deptId, type and stamp, and unknown keys are ignored. The same
 * type is the element of the ns list in GetCorpChangedRes.
 */
package com.solvinia.chat.bean.corp;

import com.solvinia.android.bean.auth.ServerBean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 企业变化推送信息bean类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CorpChangedNotification extends ServerBean {
	/********************************* 推送的数据data中type的值 *********************************/
	/** 企业无效变化类型 */
	public static final byte CorpChangedType_None = 0;
	/** 企业创建类型 */
	public static final byte CorpChangedType_Create = 1;
	/** 企业更新类型 */
	public static final byte CorpChangedType_Updated = 2;
	/** 企业删除类型 */
	public static final byte CorpChangedType_Removed = 3;
	
	/**
	 * 企业id
	 */
	@JsonProperty(value = "cid")
	private int corpId;
	/**
	 * 工作人员id
	 */
	@JsonProperty(value = "wid")
	private int workerId;
	/**
	 * 部门id
	 */
	@JsonProperty(value = "did")
	private int deptId;
	/**
	 * 0表示无效，1表示创建，2表示更新，3表示删除
	 */
	@JsonProperty(value = "t")
	private int type;
	/**
	 * 时间戳
	 */
	@JsonProperty(value = "st")
	private int stamp;
	
	public int getCorpId() {
		return corpId;
	}
	public void setCorpId(int corpId) {
		this.corpId = corpId;
	}
	public int getWorkerId() {
		return workerId;
	}
	public void setWorkerId(int workerId) {
		this.workerId = workerId;
	}
	public int getDeptId() {
		return deptId;
	}
	public void setDeptId(int deptId) {
		this.deptId = deptId;
	}
	/**
	 * Returns the raw t value as an int. It is compared with the byte CorpChangedType_ constants
	 * by widening, and values outside 0 to 3 are passed through unchecked.
	 */
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * The st value is held as an int here, while the stamp fields of GetCorpChangedReq and
	 * GetCorpChangedRes are long.
	 */
	public int getStamp() {
		return stamp;
	}
	public void setStamp(int stamp) {
		this.stamp = stamp;
	}
}
