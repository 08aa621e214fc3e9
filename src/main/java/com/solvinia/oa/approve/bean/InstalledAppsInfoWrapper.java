/*
 * Reads only extendObject from the reply; other keys are skipped by the marker interface.
 */
package com.solvinia.oa.approve.bean;

/**
 * Reply of the installed-apps request.
 */
public class InstalledAppsInfoWrapper implements FieldIngnorableJsonBean {

	private InstalledAppsInfo extendObject;

	public InstalledAppsInfo getExtendObject() {
		return extendObject;
	}
}
