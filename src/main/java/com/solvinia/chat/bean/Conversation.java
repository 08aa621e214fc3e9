/*
 * A chat-list entry built from a database cursor row on top of the inherited InstantMessage
 * fields. readFromCursor first fills the shared message fields, then works out whom the
 * conversation is with. For group chats, chat type 2, the name, avatar and group details come from
 * group columns. For other chats they are copied from the author fields, which are then cleared.
 * Optional columns are read only when the cursor contains them.
 */
package com.solvinia.chat.bean;

import android.database.Cursor;
import android.text.TextUtils;

import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.common.util.UrlUtil;
import com.huhoochat.R;

import java.io.Serializable;

public class Conversation extends InstantMessage implements Serializable {

	private static final long serialVersionUID = 2591473046246841476L;

	private boolean noGroupInfo;

	private int groupType;

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	private String targetName;

	private long targetId;

	private String targetAvatar;

	private long unreadCount;

	public String getTargetAvatar() {
		return targetAvatar;
	}

	public void setTargetAvatar(String targetAvatar) {
		// The avatar is stored after UrlUtil.encodeLastSegment, so the getter returns the encoded
		// form, not the raw argument.
		this.targetAvatar = UrlUtil.encodeLastSegment(targetAvatar);
	}

	public boolean isNoGroupInfo() {
		return noGroupInfo;
	}

	public void setNoGroupInfo(boolean noGroupInfo) {
		this.noGroupInfo = noGroupInfo;
	}

	/**
	 * @return the targetName 会话名称
	 */
	public String getTargetName() {
		return targetName;
	}

	/**
	 * @param targetName the targetName to set
	 */
	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	/**
	 * @return the targetId
	 */
	public long getTargetId() {
		return targetId;
	}

	/**
	 * @param targetId the targetId to set
	 */
	public void setTargetId(long targetId) {
		this.targetId = targetId;
	}

	/**
	 * @return the unreadCount
	 */
	public long getUnreadCount() {
		return unreadCount;
	}

	/**
	 * @param unreadCount the unreadCount to set
	 */
	public void setUnreadCount(long unreadCount) {
		this.unreadCount = unreadCount;
	}

	@Override
	public BaseBeanDB readFromCursor(Cursor c) {
		// Returns a fresh instance and leaves the receiver untouched, so it can be called on any
		// prototype object.
		Conversation chat = new Conversation();
		chat.readFromCursor(c, chat);
		// For notice messages the author id becomes the target id, and any _target_id column is
		// ignored.
		if (chat.isNoticeMessage()) {
			chat.setTargetId(chat.getAuthorId());
		} else {
			int columnIndex = c.getColumnIndex("_target_id");
			if (columnIndex != -1) {
				chat.setTargetId(c.getLong(columnIndex));
			}
		}

		int columnIndex = c.getColumnIndex("_unread_count");
		if (columnIndex != -1) {
			chat.setUnreadCount(c.getLong(columnIndex));
		}

		// chat type 2: group chat
		if (chat.getChatType() == 2) {
			columnIndex = c.getColumnIndex("_group_name");
			String groupName = null;
			if (columnIndex != -1) {
				groupName = c.getString(columnIndex);
			}
			// A missing or empty group name falls back to the R.string.group resource text.
			groupName = TextUtils.isEmpty(groupName) ? AppContextHolder.getContext().getString(R.string.group) : groupName;
			chat.setTargetName(groupName);

			columnIndex = c.getColumnIndex("_group_logo");
			if (columnIndex != -1) {
				chat.setTargetAvatar(c.getString(columnIndex));
			}
		} else {
			// In one-to-one chats the other party is the author, so the author's name and avatar
			// become the target. The author fields are then reset to "", 0 and null so they are
			// not shown twice.
			chat.setTargetName(chat.getAuthorName());
			chat.setTargetAvatar(chat.getAuthorAvatar());

			chat.setAuthorName("");
			chat.setAuthorId(0);
			chat.setAuthorAvatar(null);
		}

		if (chat.getChatType() == 2) {
			// Unlike the other columns, _group_id is looked up without a presence check, so any
			// query that returns group chats must select it; an empty value marks the group info
			// as missing.
			chat.setNoGroupInfo(TextUtils.isEmpty(c.getString(c.getColumnIndex("_group_id"))));
			columnIndex = c.getColumnIndex("_group_type");
			if (columnIndex != -1) {
				chat.setGroupType(c.getInt(columnIndex));
			}
		}
		return chat;
	}

}
