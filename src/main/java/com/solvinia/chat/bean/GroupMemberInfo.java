/*
 * A group member read from a cursor row, extended with an avatar and a display name. The base
 * class fills the member fields, and the name is then chosen from the first non-empty column in
 * this order: worker name, real name, nick name, account. If every column is empty, a default name
 * built from the user id is used.
 */
package com.solvinia.chat.bean;

import android.database.Cursor;
import android.text.TextUtils;

import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.bean.group.GroupMember;
import com.solvinia.common.util.ViewUtil;
import com.huhoochat.R;

public class GroupMemberInfo extends GroupMember {

	private boolean noUserInfo;

	private String userAvatar;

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
		this.userAvatar = userAvatar;
	}

	@Override
	public BaseBeanDB readFromCursor(Cursor c) {
		// The cast relies on the super call returning the GroupMemberInfo instance passed in.
		GroupMemberInfo member = (GroupMemberInfo) super.readFromCursor(c, new GroupMemberInfo());
		int columnIndex = c.getColumnIndex("_avatar");
		if (columnIndex != -1) {
			member.setUserAvatar(c.getString(columnIndex));
		}
		
		// name fallback: worker name, real name, nick name, account
		String name = null;
		columnIndex = c.getColumnIndex("_worker_name");
		if (columnIndex != -1) {
			name = c.getString(columnIndex);
		}

		if (TextUtils.isEmpty(name)) {
			columnIndex = c.getColumnIndex("_real_name");
			if (columnIndex != -1) {
				name = c.getString(columnIndex);
			}

			if (TextUtils.isEmpty(name)) {
				columnIndex = c.getColumnIndex("_nick_name");
				if (columnIndex != -1) {
					name = c.getString(columnIndex);
				}

				if (TextUtils.isEmpty(name)) {
					columnIndex = c.getColumnIndex("_account");
					if (columnIndex != -1) {
						name = c.getString(columnIndex);
						if (name != null) {
							// The account is masked by ViewUtil.maskPhone before it is shown as a
							// name.
							name = ViewUtil.maskPhone(name);
						}
					}
				}
			}
		}

		// The default name, formatted from R.string.name_default_format with the user id, is
		// applied only if the _avatar column exists. When _avatar is null, noUserInfo becomes
		// true. Without that column the name stays empty or null.
		if (TextUtils.isEmpty(name)) {
			columnIndex = c.getColumnIndex("_avatar");
			if (columnIndex != -1) {
				member.setNoUserInfo(c.getString(columnIndex) == null);
				name = AppContextHolder.getContext().getString(R.string.name_default_format, member.getUserId());
			}
		}
		member.setName(name);

		return member;
	}
}
