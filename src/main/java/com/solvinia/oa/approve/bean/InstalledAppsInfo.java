package com.solvinia.oa.approve.bean;

import java.util.List;

/**
 * The apps installed for a corp.
 */
public class InstalledAppsInfo implements FieldIngnorableJsonBean {

	private List<AppInfo> accessorInstalledAppCases;

	public List<AppInfo> getAccessorInstalledAppCases() {
		return accessorInstalledAppCases;
	}
}
