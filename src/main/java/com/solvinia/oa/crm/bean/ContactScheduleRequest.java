package com.solvinia.oa.crm.bean;

/**
 * Request of the CRM contact-plan list (index.php/mobile/lxjhlist), sent as encrypted JSON.
 */
public class ContactScheduleRequest extends CRMBaseRequest {
	private int type;

	public ContactScheduleRequest(long solvinia_caseid) {
		super(solvinia_caseid);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
