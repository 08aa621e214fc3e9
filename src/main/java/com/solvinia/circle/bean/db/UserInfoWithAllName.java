/*
 * Holds one user's profile fields, with gender starting at GENDER_UNKNOWN. fromCursor copies only
 * the fields whose columns exist in the cursor, so a narrow projection leaves the other fields
 * null or at their defaults. It never sets alias or updateTime. getDisplayName chooses which name
 * to show by comparing the user id with the id of the current session's user.
 */
package com.solvinia.circle.bean.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solvinia.android.app.UserSession;
import com.solvinia.common.util.ViewUtil;

import java.io.Serializable;

public class UserInfoWithAllName implements Serializable {
	
	private static final long serialVersionUID = 1937987684395149630L;

	public static final int GENDER_UNKNOWN = -1;
	public static final int GENDER_FEMALE = 0;
	public static final int GENDER_MALE = 1;
	
	private long userId;
	private String account;
	private String realName;
	private String nickName;
	private String remark;
	private String workerName;
	private String avatar;
	private String signature;
	private String alias;
	/**
	 * Stays -1 unless the cursor has a _gender column or setGender is called.
	 */
	private int gender = GENDER_UNKNOWN;
	private String location;
	private String birthday;
	private long updateTime;
	private String email;
	
	/**
	 * Reads only the cursor's current row and never moves it. A column index of -1 means the
	 * column is not in the projection, so that field is skipped; for example, a cursor with only
	 * _id and _remark yields a user whose gender is GENDER_UNKNOWN and whose names are null.
	 */
	public static UserInfoWithAllName fromCursor(Cursor cur){
		UserInfoWithAllName item = new UserInfoWithAllName();
		int index = cur.getColumnIndex("_id");
		if(index != -1){
			item.setUserId(cur.getLong(index));
		}
		index = cur.getColumnIndex("_gender");
		if(index != -1){
			item.setGender(cur.getInt(index));
		}
		index = cur.getColumnIndex("_real_name");
		if(index != -1){
			item.setRealName(cur.getString(index));
		}
		index = cur.getColumnIndex("_nick_name");
		if(index != -1){
			item.setNickName(cur.getString(index));
		}
		index = cur.getColumnIndex("_account");
		if(index != -1){
			item.setAccount(cur.getString(index));
		}
		index = cur.getColumnIndex("_location");
		if(index != -1){
			item.setLocation(cur.getString(index));
		}
		index = cur.getColumnIndex("_birthday");
		if(index != -1){
			item.setBirthday(cur.getString(index));
		}
		index = cur.getColumnIndex("_signature");
		if(index != -1){
			item.setSignature(cur.getString(index));
		}
		index = cur.getColumnIndex("_email");
		if(index != -1){
			item.setEmail(cur.getString(index));
		}
		index = cur.getColumnIndex("_avatar");
		if(index != -1){
			item.setAvatar(cur.getString(index));
		}
		index = cur.getColumnIndex("_worker_name");
		if(index != -1){
			item.setWorkerName(cur.getString(index));
		}
		index = cur.getColumnIndex("_remark");
		if(index != -1){
			item.setRemark(cur.getString(index));
		}
		return item;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getWorkerName() {
		return workerName;
	}

	public void setWorkerName(String workerName) {
		this.workerName = workerName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * These return the same values as the public constants above.
	 */
	public static int getGenderUnknown() {
		return GENDER_UNKNOWN;
	}

	public static int getGenderFemale() {
		return GENDER_FEMALE;
	}

	public static int getGenderMale() {
		return GENDER_MALE;
	}
	
	// the current user is shown by real name first, others by remark first; account is the fallback
	public String getDisplayName(){
		// The current user's own remark and nickname are never used. So if the current user has
		// only a nickname, the result falls through to the masked account.
		if(userId == UserSession.getInstance().getUserId()){
			if(!TextUtils.isEmpty(realName)){
				return realName;
			}else if(!TextUtils.isEmpty(workerName)){
				return workerName;
			}
		}
		else{
			// Example: another user with an empty remark and a worker name of "Ops" is shown as
			// "Ops", even when a real name is set.
			if(!TextUtils.isEmpty(remark)){
				return remark;
			}else if(!TextUtils.isEmpty(workerName)){
				return workerName;
			}else if(!TextUtils.isEmpty(realName)){
				return realName;
			}else if(!TextUtils.isEmpty(nickName)){
				return nickName;
			}
		}
		// Reached when every name tried above is empty; the account is passed through
		// ViewUtil.maskPhone before it is returned.
		return ViewUtil.maskPhone(account);
	}
}
