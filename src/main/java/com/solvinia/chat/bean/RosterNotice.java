/*
 * Extends a roster request read from a cursor with the requesting user's display name, avatar and
 * a missing-user flag. readFromCursor lets the superclass fill the request fields into a new
 * instance. It then resolves the name through the worker, real name, nickname and account columns,
 * masking the account value, and falls back to a default formatted with the sender's user id.
 */
package com.solvinia.chat.bean;

import android.database.Cursor;
import android.text.TextUtils;

import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.bean.roster.RosterRequest;
import com.solvinia.common.util.ViewUtil;
import com.huhoochat.R;

/**
 * 好友添加请求链接信息
 * com.solvinia.chat.bean.RosterNotice
 */
public class RosterNotice extends RosterRequest {
	private static final long serialVersionUID = -7311523987902144387L;

	private String userName;

	private String userAvatar;

	private boolean noUserInfo;// 认为改用户不存在

	@Override
	public BaseBeanDB readFromCursor(Cursor cursor) {
		RosterNotice rosterRequest = new RosterNotice();
		// Superclass fields must be read first because the default name uses getFromUserId.
		super.readFromCursor(cursor, rosterRequest);
		int index;
		String name = null;

		index = cursor.getColumnIndex("_worker_name");
		if (index != -1) {
			name = cursor.getString(index);
		}

		if (TextUtils.isEmpty(name)) {
			index = cursor.getColumnIndex("_real_name");
			if (index != -1) {
				name = cursor.getString(index);
			}

			if (TextUtils.isEmpty(name)) {
				index = cursor.getColumnIndex("_nick_name");
				if (index != -1) {
					name = cursor.getString(index);
				}

				if (TextUtils.isEmpty(name)) {
					index = cursor.getColumnIndex("_account");
					if (index != -1) {
						name = cursor.getString(index);
						if (name != null) {
							name = ViewUtil.maskPhone(name);
						}

					}
				}

			}
		}

		// 防止暂时取不到用户数据时，会话界面中显示的用户名字默认化
		name = TextUtils.isEmpty(name) ? AppContextHolder.getContext().getString(R.string.name_default_format, rosterRequest.getFromUserId()) : name;

		rosterRequest.setUserName(name);

		index = cursor.getColumnIndex("_user_id");
		if (index != -1) {
			// noUserInfo is true when _user_id holds null in this row; when the column is absent
			// it stays false.
			rosterRequest.setNoUserInfo(cursor.getString(index) == null);
		}

		index = cursor.getColumnIndex("_avatar");
		if (index != -1) {
			rosterRequest.setUserAvatar(cursor.getString(index));
		}

		return rosterRequest;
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

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public boolean isNoUserInfo() {
		return noUserInfo;
	}

	public void setNoUserInfo(boolean noUserInfo) {
		this.noUserInfo = noUserInfo;
	}

}
