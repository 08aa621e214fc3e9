/*
 * A customer-service contact that combines fields from a server CustomerServicers bean with the
 * UserInfo stored locally for the same uid. The static builders copy the group, remark and uid,
 * then look up the user by the uid parsed as a long. The list builder turns each server bean into
 * an entry.
 */
package com.solvinia.chat.bean;

import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.common.dao.DbQueries;
import com.solvinia.oa.common.bean.CustomerServicers;

import java.util.ArrayList;
import java.util.List;

public class SolviniaCustomerServiceInfo {
	private String uid;

	private String remark;

	private UserInfo userInfo;

	private String group;

	/**
	 * Kept in step with userInfo only through setUserInfo; it is true exactly when a non-null
	 * UserInfo was set.
	 */
	private boolean hasUserInfo;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		if (userInfo != null) {
			hasUserInfo = true;
		} else {
			hasUserInfo = false;
		}
		this.userInfo = userInfo;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public boolean isHasUserInfo() {
		return hasUserInfo;
	}

	/**
	 * Null elements are skipped, but a null list throws NullPointerException at the loop.
	 */
	public static List<SolviniaCustomerServiceInfo> constructListFromServerBeans(List<CustomerServicers> servicersList) {
		List<SolviniaCustomerServiceInfo> result = new ArrayList<SolviniaCustomerServiceInfo>();
		for (CustomerServicers servicers : servicersList) {
			SolviniaCustomerServiceInfo info = constructFromServerBean(servicers);
			if (info != null) {
				result.add(info);
			}
		}
		return result;
	}

	public static SolviniaCustomerServiceInfo constructFromServerBean(CustomerServicers servicers) {
		if (servicers == null) {
			return null;
		}
		SolviniaCustomerServiceInfo info = new SolviniaCustomerServiceInfo();
		info.setGroup(servicers.getGroup());
		info.setRemark(servicers.getRemark());
		info.setUid(servicers.getUid());
		// The uid must parse as a long, for example "1024" becomes 1024L. A null or non-numeric
		// uid throws NumberFormatException, which aborts the whole list build.
		info.setUserInfo(DbQueries.getUserInfo(Long.parseLong(servicers.getUid())));
		return info;
	}
}
