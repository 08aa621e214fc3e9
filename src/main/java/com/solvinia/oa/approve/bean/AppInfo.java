package com.solvinia.oa.approve.bean;

/**
 * An app installed for the current corp, one tile of the home grid. Read from the installed-apps
 * reply and also stored as JSON in the preferences, so it must stay readable by Jackson and Gson.
 */
public class AppInfo implements FieldIngnorableJsonBean {

	private int appId;

	/**
	 * Tiles are launched by this name, e.g. "审批" or "考勤".
	 */
	private String appName;

	private String appUrl;

	/**
	 * Sent as solvinia_caseid by the app's requests.
	 */
	private long appCaseId;

	/**
	 * Position of the tile in the grid.
	 */
	private int order;

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public long getAppCaseId() {
		return appCaseId;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
