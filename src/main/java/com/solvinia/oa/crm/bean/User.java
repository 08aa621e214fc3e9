package com.solvinia.oa.crm.bean;

import com.solvinia.android.bean.auth.ServerBean;

/**
 * The user a CRM request is made for; travels as "user":{"id":..}.
 */
public class User extends ServerBean {
	private long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
