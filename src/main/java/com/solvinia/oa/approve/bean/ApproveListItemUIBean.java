package com.solvinia.oa.approve.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One approval as the lists show it. The rows of api/lists/ are read straight into this class;
 * date, deptsNName and iconPath are display values the list builder fills in. Two beans are
 * equal when their ids are, so a row reloaded from the server matches the one already listed.
 */
public class ApproveListItemUIBean implements FieldIngnorableJsonBean, Serializable {

	/**
	 * The form list id; must not be null, lists match rows by it.
	 */
	private String id;

	private String name;

	private String summary;

	/**
	 * The creation time as sent; the lists page by it.
	 */
	private String create_time;

	private String current_apply_wname;

	/**
	 * A number as text; parsed with Integer.valueOf.
	 */
	private String status;

	/**
	 * -1 when there is no result yet; 1 or 3 agreed, 2 disagreed, 4 sent back.
	 */
	private int approval_result = -1;

	private String author;

	private ArrayList<Attach> attachs;

	private String processId;

	private String taskId;

	private String date;

	private String deptsNName;

	private String iconPath;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSummary() {
		return summary;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getCurrent_apply_wname() {
		return current_apply_wname;
	}

	public String getStatus() {
		return status;
	}

	public int getApproval_result() {
		return approval_result;
	}

	public String getAuthor() {
		return author;
	}

	public ArrayList<Attach> getAttachs() {
		return attachs;
	}

	public String getProcessId() {
		return processId;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDeptsNName() {
		return deptsNName;
	}

	public void setDeptsNName(String deptsNName) {
		this.deptsNName = deptsNName;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ApproveListItemUIBean)) {
			return false;
		}
		ApproveListItemUIBean other = (ApproveListItemUIBean) o;
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}
}
