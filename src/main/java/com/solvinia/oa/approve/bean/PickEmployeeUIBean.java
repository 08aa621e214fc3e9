package com.solvinia.oa.approve.bean;

/**
 * A row of the employee pickers; isChecked holds the row's own selection.
 */
public class PickEmployeeUIBean {

	public String name;

	public boolean isChecked;
}
