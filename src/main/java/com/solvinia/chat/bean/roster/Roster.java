/*
 * Holds one roster entry: the owner and roster user ids, remark, group and update stamp come from
 * JSON. Display name, avatar and a no-info flag are filled only from a local database row by
 * readFromCursor. getRosterDisplayName then picks what is shown, preferring the remark over the
 * resolved user name. Equality and hashing use only rosterUserId, so sets and maps keep one entry
 * per roster user.
 */
package com.solvinia.chat.bean.roster;

import android.database.Cursor;
import android.text.TextUtils;

import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.common.util.UrlUtil;
import com.solvinia.common.util.ViewUtil;
import com.huhoochat.R;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

public class Roster extends BaseBeanDB implements Serializable {
	private static final long serialVersionUID = 6195377284167849814L;
	@JsonProperty(value = "uid")
	private long userId;
	@JsonProperty(value = "ruid")
	private long rosterUserId;
	@JsonProperty(value = "r")
	private String remark;
	@JsonProperty(value = "g")
	private String group;
	@JsonProperty(value = "st")
	private long updateStamp;
	/**
	 * Not part of the JSON; readFromCursor sets it from the first non-empty of several name
	 * columns, or from a formatted default.
	 */
	@JsonIgnore
	private String userName;
	@JsonIgnore
	private String userAvatar;
	/**
	 * True when no name column gave a value and the account column is absent or null.
	 */
	@JsonIgnore
	private boolean noUserInfo;

	/**
	 * Remark wins, then userName, then a fixed placeholder; TextUtils.isEmpty treats null and ""
	 * alike, so an empty remark falls through. Example: remark "" and userName "abc" gives "abc".
	 */
	public String getRosterDisplayName() {// 客户唯一显示的名字
		String displayName = "示例用户";
		if (!TextUtils.isEmpty(remark)) {
			displayName = remark;
		} else if (!TextUtils.isEmpty(userName)) {
			displayName = userName;
		}
		return displayName;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getRosterUserId() {
		return rosterUserId;
	}

	public void setRosterUserId(long rosterUserId) {
		this.rosterUserId = rosterUserId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public long getUpdateStamp() {
		return updateStamp;
	}

	public void setUpdateStamp(long updateStamp) {
		this.updateStamp = updateStamp;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	/**
	 * Stores the value after passing it through UrlUtil.encodeLastSegment, so getUserAvatar
	 * returns that processed form rather than the raw argument.
	 */
	public void setUserAvatar(String userAvatar) {
		this.userAvatar = UrlUtil.encodeLastSegment(userAvatar);
	}

	public boolean isNoUserInfo() {
		return noUserInfo;
	}

	public void setNoUserInfo(boolean noUserInfo) {
		this.noUserInfo = noUserInfo;
	}

	@Override
	public BaseBeanDB readFromCursor(Cursor cursor) {
		Roster result = null;
		int columnIndex;
		result = new Roster();
		// getColumnIndex returns -1 for a column the query did not select, so each field is set
		// only when its column exists and otherwise keeps its default. The "_id" column becomes
		// rosterUserId.
		columnIndex = cursor.getColumnIndex("_id");
		if (columnIndex != -1) {
			result.setRosterUserId(cursor.getLong(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("_user_id");
		if (columnIndex != -1) {
			result.setUserId(cursor.getLong(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("_remark");
		if (columnIndex != -1) {
			result.setRemark(cursor.getString(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("_group");
		if (columnIndex != -1) {
			result.setGroup(cursor.getString(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("_updates_tamp");
		if (columnIndex != -1) {
			result.setUpdateStamp(cursor.getLong(columnIndex));
		}
		columnIndex = cursor.getColumnIndex("_avatar");
		if (columnIndex != -1) {
			result.setUserAvatar(cursor.getString(columnIndex));
		}
		// Name fallback order: worker name, real name, nick name, then account with phone masking;
		// each step runs only while the name is still null or empty.
		String userName = null;
		columnIndex = cursor.getColumnIndex("_worker_name");
		if (columnIndex != -1) {
			userName = cursor.getString(columnIndex);
		}
		if (TextUtils.isEmpty(userName)) {
			columnIndex = cursor.getColumnIndex("_real_name");
			if (columnIndex != -1) {
				userName = cursor.getString(columnIndex);
			}
		}

		if (TextUtils.isEmpty(userName)) {
			columnIndex = cursor.getColumnIndex("_nick_name");
			if (columnIndex != -1) {
				userName = cursor.getString(columnIndex);
			}
		}

		if (TextUtils.isEmpty(userName)) {
			columnIndex = cursor.getColumnIndex("_account");
			if (columnIndex != -1) {
				userName = cursor.getString(columnIndex);
				// maskPhone is applied only to a non-null account value.
				if (userName != null) {
					userName = ViewUtil.maskPhone(userName);
				}
			}
		}
		// Reaching here means the account step ran, so columnIndex still points at "_account" or
		// is -1. noUserInfo becomes true when that column is missing or null and false when it
		// holds an empty string. The name then comes from the name_default_format resource filled
		// with rosterUserId, so the entry still has a label.
		if (TextUtils.isEmpty(userName)) {
			String orgName = columnIndex != -1 ? cursor.getString(columnIndex) : null;
			result.setNoUserInfo(orgName == null);
			userName = AppContextHolder.getContext().getString(R.string.name_default_format, result.getRosterUserId());
		}
		result.setUserName(userName);

		return result;
	}

	@Override
	public boolean equals(Object o) {
		// Compares only rosterUserId, so entries of different owners for the same roster user
		// count as equal.
		return o != null && o instanceof Roster && ((Roster) o).getRosterUserId() == this.getRosterUserId();
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits the same way Long.hashCode does, staying consistent
		// with equals; e.g. id 4294967297 (2^32+1) has high half 1, the xor leaves only bit 32
		// set, and the int cast gives 0.
		return (int) (rosterUserId ^ (rosterUserId >>> 32));
	}

}
