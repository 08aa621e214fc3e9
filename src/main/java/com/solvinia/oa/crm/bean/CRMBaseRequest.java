/*
 * Base request for CRM calls, carrying the logged-in user's id, the case id and a creation
 * timestamp in seconds, all set when it is constructed.
 */
package com.solvinia.oa.crm.bean;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.bean.auth.ServerBean;

public class CRMBaseRequest extends ServerBean {
	private long solvinia_caseid;
	private long timekey;
	
	private User user = new User();
	
	public CRMBaseRequest(long solvinia_caseid) {
		user.setId(UserSession.getInstance().getUserId());
		this.solvinia_caseid = solvinia_caseid;
		// Integer division truncates milliseconds to seconds, so 12,999 ms becomes 12.
		timekey = System.currentTimeMillis() / 1000;
	}

	public long getSolvinia_caseid() {
		return solvinia_caseid;
	}

	public void setSolvinia_caseid(long solvinia_caseid) {
		this.solvinia_caseid = solvinia_caseid;
	}

	public long getTimekey() {
		return timekey;
	}

	public void setTimekey(long timekey) {
		this.timekey = timekey;
	}
	
	
}
