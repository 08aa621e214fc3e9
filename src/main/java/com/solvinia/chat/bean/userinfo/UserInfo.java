/*
 * Holds one user's profile and moves it between JSON and database rows. For JSON, Jackson uses the
 * short key on each field; for the database, readFromCursor builds a new instance from the
 * UserInfoColumns names. The class is Serializable with a fixed serialVersionUID, so serialized
 * copies stay readable while the fields keep their shape. getName picks one display string from
 * the name fields.
 */
package com.solvinia.chat.bean.userinfo;

import android.database.Cursor;
import android.text.TextUtils;

import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.chat.message.ChatDatabaseContract;
import com.solvinia.common.util.UrlUtil;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfo extends BaseBeanDB implements Serializable{
	private static final long serialVersionUID = -5407183033381000323L;
	
	public static final int GENDER_UNKOWN = -1;
	public static final int GENDER_MALE = 0;
	public static final int GENDER_FEMALE = 1;
	
	/**
	 * These are field keys for change lists. CHANGE_REALNAME is "rn", while the other keys are
	 * full words, and it differs from SetUserInfoReq.REAL_NAME ("realname"), so code that builds
	 * or checks change lists has to take its constants from one place.
	 */
	public static final String CHANGE_MOBILE = "mobile";
	public static final String CHANGE_REALNAME = "rn";
	public static final String CHANGE_NICKNAME = "nickname";
	public static final String CHANGE_SIGNATURE = "signature";
	public static final String CHANGE_LOCATION = "location";
	public static final String CHANGE_BIRTHDAY = "birthday";
	public static final String CHANGE_GENDER = "gender";
	public static final String CHANGE_AVATAR = "avatar";
	
	@JsonProperty("uid")
	private long userId;
	@JsonProperty("ac")
	private String account;
	@JsonProperty("rn")
	private String realName;
	@JsonProperty("nn")
	private String nickName;
	@JsonProperty("af")
	private String avatar;
	@JsonProperty("si")
	private String signature;
	@JsonProperty("em")
	private String email;
	@JsonProperty("mb")
	private String mobile;
	/**
	 * Starts as GENDER_UNKOWN (-1), so a JSON body or cursor without a gender leaves it unknown
	 * rather than male (0).
	 */
	@JsonProperty("gd")
	private int gender = GENDER_UNKOWN;
	@JsonProperty("l")
	private String location;
	@JsonProperty("bd")
	private String birthday;
	@JsonProperty("us")
	private long updateStamp;
	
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
	public String getAvatar() {
		return avatar;
	}
	/**
	 * Stores what UrlUtil.encodeLastSegment returns for the argument, not the argument itself.
	 * readFromCursor goes through this setter, so database values pass through the same call.
	 */
	public void setAvatar(String avatar) {
		this.avatar = UrlUtil.encodeLastSegment(avatar);
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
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
	public long getUpdateStamp() {
		return updateStamp;
	}
	public void setUpdateStamp(long updateStamp) {
		this.updateStamp = updateStamp;
	}
	

	/**
	 * Prints only the user id and nick name, so log lines built from it carry no other profile
	 * fields.
	 */
	@Override
	public String toString() {
		return "user Id:"+userId+", nick Name:"+nickName;
	}
	
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	@Override
	public BaseBeanDB readFromCursor(Cursor c) {
		UserInfo info = new UserInfo();
		
		int index = c.getColumnIndex(ChatDatabaseContract.UserInfoColumns.ID);
        if (index != -1)
        	info.setUserId(c.getLong(index));
        
        index = c.getColumnIndex(ChatDatabaseContract.UserInfoColumns.GENDER);
        if (index != -1)
        	info.setGender(c.getInt(index));
        
        index = c.getColumnIndex(ChatDatabaseContract.UserInfoColumns.REAL_NAME);
        if (index != -1)
        	info.setRealName(c.getString(index));
        
        index = c.getColumnIndex(ChatDatabaseContract.UserInfoColumns.NICK_NAME);
        if (index != -1)
        	info.setNickName(c.getString(index));
        
        index = c.getColumnIndex(ChatDatabaseContract.UserInfoColumns.ACCOUNT);
        if (index != -1)
        	info.setAccount(c.getString(index));
        
        index = c.getColumnIndex(ChatDatabaseContract.UserInfoColumns.LOCATION);
        if (index != -1)
        	info.setLocation(c.getString(index));
        
        index = c.getColumnIndex(ChatDatabaseContract.UserInfoColumns.BIRTHDAY);
        if (index != -1)
        	info.setBirthday(c.getString(index));
        
        index = c.getColumnIndex(ChatDatabaseContract.UserInfoColumns.SIGNATURE);
        if (index != -1)
        	info.setSignature(c.getString(index));
        
        index = c.getColumnIndex(ChatDatabaseContract.UserInfoColumns.EMAIL);
        if (index != -1)
        	info.setEmail(c.getString(index));

        index = c.getColumnIndex(ChatDatabaseContract.UserInfoColumns.AVATAR);
        if (index != -1)
        	info.setAvatar(c.getString(index));
		
		return info;
	}
	
	/**
	 * Falls back from real name to nick name to account, and treats null and "" alike. For
	 * example, realName "" and nickName "Kai" give "Kai"; when both are empty the account is
	 * returned, even if it is null.
	 */
	public String getName(){
		return !TextUtils.isEmpty(getRealName()) ? getRealName() : !TextUtils.isEmpty(getNickName()) ?  getNickName() : getAccount();
	}
}
