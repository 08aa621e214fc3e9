/*
 * Extends a worker record with display data for an alphabetically sectioned contact list.
 * readFromCursor fills the avatar, the pinyin and a no-user flag from a database row. It then
 * resolves the worker's department ids into one comma-separated name string through the department
 * and corporation processors. getSection derives the section key from the first pinyin letter, and
 * the section type and text are stored for the IAlphabetSection interface.
 */
package com.solvinia.chat.bean;

import android.database.Cursor;
import android.text.TextUtils;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.android.bean.IAlphabetSection;
import com.solvinia.chat.bean.corp.Worker;
import com.solvinia.chat.processor.CorpProcessor;
import com.solvinia.chat.processor.DeptProcessor;
import com.solvinia.common.util.UrlUtil;

import java.util.Locale;

public class WorkerInfo extends Worker implements IAlphabetSection {
	
	private static final long serialVersionUID = 9061984688562075957L;
	private String userAvatar;
	private boolean noUserInfo;

	private String namePinying;
	private String deptNames;
	private String sectionText;
	private int type;

	
	public boolean isNoUserInfo() {
		return noUserInfo;
	}

	public void setNoUserInfo(boolean noUserInfo) {
		this.noUserInfo = noUserInfo;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		// The URL is stored after UrlUtil.encodeLastSegment, so getUserAvatar returns the encoded
		// form, not the raw value passed in.
		this.userAvatar = UrlUtil.encodeLastSegment(userAvatar);
	}

	public String getNamePinying() {
		return namePinying;
	}

	public String getDeptNames() {
		return deptNames;
	}

	public void setDeptNames(String deptNames) {
		this.deptNames = deptNames;
	}

	public void setNamePinying(String namePinying) {
		this.namePinying = namePinying;
	}

	@Override
	public BaseBeanDB readFromCursor(Cursor c) {
		// The parent fills the worker columns into a new WorkerInfo, which is then extended here;
		// the receiver is not modified.
		WorkerInfo contactor = (WorkerInfo) super.readFromCursor(c,new WorkerInfo());

		int columnIndex;
		columnIndex = c.getColumnIndex("_avatar");
		if (columnIndex != -1) {
			contactor.setUserAvatar(c.getString(columnIndex));
		}
		columnIndex = c.getColumnIndex("_user_id");
		if (columnIndex != -1) {
			String id = c.getString(columnIndex);
			// The flag is true when the "_user_id" value is null or empty text.
			contactor.setNoUserInfo(TextUtils.isEmpty(id));
		}
		columnIndex = c.getColumnIndex("_pinyin");
		if (columnIndex != -1) {
			contactor.setNamePinying(c.getString(columnIndex));
		}
		
		
		// Every resolved name is added with a leading comma, and the first comma is stripped at
		// the end. For example, ids [5, 0] with department "Dev" and corporation "Main" give
		// ",Dev,Main" and then "Dev,Main". Names that resolve empty add nothing, and an empty id
		// list yields "".
		if(contactor.getDeptIdList() != null){
			StringBuilder deptNames = new StringBuilder();
			for (Long deptId : contactor.getDeptIdList()) {
				// An id of 0 is resolved to the name of the corporation from getCorpId() instead
				// of a department name.
				if(deptId != 0){
					DeptProcessor deptManager=ProcessorRegistry.getOrCreateProcessor(DeptProcessor.class);
					 String name=deptManager.getDeptName(deptId);
					 if(!TextUtils.isEmpty(name)){
						 deptNames.append(",").append(name);
					 }
				}else{
					CorpProcessor corpManager=ProcessorRegistry.getOrCreateProcessor(CorpProcessor.class);
					String corpName=corpManager.getCorpName(contactor.getCorpId());
					if(!TextUtils.isEmpty(corpName)){
						deptNames.append(",").append(corpName);
					}
				}
			}
			// replaceFirst treats its first argument as a regex, but "," has no special meaning
			// there, so only the leading comma is removed.
			contactor.setDeptNames(deptNames.toString().replaceFirst(",", ""));
		}
	
		return contactor;
	}

	@Override
	public int getSectionType() {
		return type;
	}

	@Override
	public void setSectionType(int type) {
		this.type = type;
	}

	@Override
	public String getSectionText() {
		return sectionText;
	}

	@Override
	public void setSectionText(String sectionText) {
		this.sectionText = sectionText;
	}

	/**
	 * Supplies a new, empty WorkerInfo whenever the sectioning code needs an item instance.
	 */
	@Override
	public IAlphabetSection instanceSectionItem() {
		return new WorkerInfo();
	}

	@Override
	public int getSection() {
		// Returns the character code of the first pinyin letter in upper case, or 0 when there is
		// no pinyin; e.g. "zhang" gives 'Z', which is 90. Upper-casing uses the device's default
		// locale.
		return TextUtils.isEmpty(getNamePinying()) ? 0 : (int) getNamePinying().toUpperCase(Locale.getDefault()).charAt(0);
	}

}
