/*
 * Holds one chat message as read from the database, with the author's display name, avatar and
 * anonymous flag alongside the message columns. fromCursor builds an instance from any cursor row
 * and reads each field only when its column is in the projection, so it works on messagesView rows
 * as well as on plain _messages rows. isPending and isSystem classify a message by special id
 * values, and @JsonIgnore keeps them out of JSON.
 */
package com.solvinia.chat.message;

import android.database.Cursor;
import android.text.TextUtils;

import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.message.ChatDatabaseContract.MessageColumns;
import com.solvinia.chat.message.ChatDatabaseContract.MessageUserColumns;
import com.solvinia.chat.message.ChatDatabaseContract.UserInfoColumns;
import com.solvinia.chat.message.ChatDatabaseContract.WorkerUserColumns;
import com.solvinia.common.util.ViewUtil;
import com.huhoochat.R;

import org.codehaus.jackson.annotate.JsonIgnore;

public class ChatMessage {
    private long id;

    private long targetId;

    private int chatType;

    private long fromId;

    private long toId;

    private long authorId;

    private int authorTerminal;

    private long stamp;

    /**
     * 聊天内容
     */
    private String messageBuf;
    
    private int direction;
    
    private String name;
    
    /**
     * Set by fromCursor from the joined _user_id column, not from the message's own columns.
     */
    private boolean anonymous;
    
    private String avatar;
    
    public int getDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public long getFromId() {
        return fromId;
    }

    public void setFromId(long fromId) {
        this.fromId = fromId;
    }

    public long getToId() {
        return toId;
    }

    public void setToId(long toId) {
        this.toId = toId;
    }

    public long getAuthorId() {
        return authorId;
    }

    public void setAuthorId(long authorId) {
        this.authorId = authorId;
    }

    public int getAuthorTerminal() {
        return authorTerminal;
    }

    public void setAuthorTerminal(int authorTerminal) {
        this.authorTerminal = authorTerminal;
    }

    public long getStamp() {
        return stamp;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public String getMessageBuf() {
        return messageBuf;
    }

    public void setMessageBuf(String messageBuf) {
        this.messageBuf = messageBuf;
    }
    
    @JsonIgnore
    public boolean isPending() {
    	// Only an id of exactly -1 counts; -2 is neither pending nor system.
    	return getId() == -1;
    }
    
    @JsonIgnore
    public boolean isSystem() {
    	// Any id below -100, for example -101, counts. -100 itself does not, and -1 is pending
    	// rather than system.
    	return getId() < -100;
    }
    
	/**
	 * The cursor must be on a row. Columns missing from the projection leave their fields at Java
	 * defaults, so a cursor over plain _messages gives a name from the default format and
	 * anonymous set to false.
	 */
	public static ChatMessage fromCursor(Cursor cursor) 
	{
		ChatMessage item = new ChatMessage();
		
		int columnIndex = cursor.getColumnIndex(MessageColumns.ID);
		if (columnIndex != -1) {
			 item.setId(cursor.getLong(columnIndex));
		 }
		
		columnIndex = cursor.getColumnIndex(MessageColumns.CHAT_TYPE);
		if (columnIndex != -1) {
			 item.setChatType(cursor.getInt(columnIndex));
		 }

		columnIndex = cursor.getColumnIndex(MessageColumns.FROM_ID);
		if (columnIndex != -1) {
			 item.setFromId(cursor.getLong(columnIndex));
		 }
		columnIndex = cursor.getColumnIndex(MessageColumns.TO_ID);
		if (columnIndex != -1) {
			 item.setToId(cursor.getLong(columnIndex));
		 }
		columnIndex = cursor.getColumnIndex(MessageColumns.AUTHOR_ID);
		if (columnIndex != -1) {
			 item.setAuthorId(cursor.getLong(columnIndex));
		 }
		columnIndex = cursor.getColumnIndex(MessageColumns.AUTHOR_TERMINAL);
		if (columnIndex != -1) {
			 item.setAuthorTerminal(cursor.getInt(columnIndex));
		 }
		columnIndex = cursor.getColumnIndex(MessageColumns.STAMP);
		if (columnIndex != -1) {
			 item.setStamp(cursor.getLong(columnIndex));
		 }
		
		// Display name: worker name, then real name, nick name, masked account
		String payerName = null;
		// Each later step runs only while the result so far is null or "", so an empty worker name
		// falls through to the real name.
		columnIndex = cursor.getColumnIndex(MessageUserColumns.WORKER_NAME);
		if (columnIndex != -1) {
			payerName = cursor.getString(columnIndex);
		}
		if (TextUtils.isEmpty(payerName)) {
			columnIndex = cursor.getColumnIndex(UserInfoColumns.REAL_NAME);
			if (columnIndex != -1) {
				payerName = cursor.getString(columnIndex);
			}
			if (TextUtils.isEmpty(payerName)) {
				columnIndex = cursor.getColumnIndex(WorkerUserColumns.NICK_NAME);
	    		if (columnIndex != -1) {
	    			payerName = cursor.getString(columnIndex);
	    		}
	    		if (TextUtils.isEmpty(payerName)) {
	    			columnIndex = cursor.getColumnIndex(MessageUserColumns.ACCOUNT);
	                if (columnIndex != -1) {
	                	payerName = cursor.getString(columnIndex);
	    				// Null is checked before masking, because the account column is NULL when
	    				// the author has no _user_info row in the view.
	    				if (payerName != null) {
	    					payerName = ViewUtil.maskPhone(payerName);
	    				}
	                }
	    		}
			}
		}
		
		// This is the last resort, used when every name column is missing or empty: the
		// name_default_format string resource formatted with the author id. Only this path needs
		// the context held by AppContextHolder.
		payerName = !TextUtils.isEmpty(payerName) ? payerName : AppContextHolder.getContext().getString(R.string.name_default_format, item.getAuthorId());
		item.setName(payerName);
		
		columnIndex = cursor.getColumnIndex(MessageUserColumns.USER_ID);
		if (columnIndex != -1) {
			 // Anonymous means the view found no _user_info row for the author, so _user_id is
			 // NULL. Without that column the flag stays false.
			 item.setAnonymous(cursor.getString(columnIndex) == null);
		 }
		
		columnIndex = cursor.getColumnIndex(MessageUserColumns.AVATAR);
		if (columnIndex != -1) {
			item.setAvatar(cursor.getString(columnIndex));
		}
		
		columnIndex = cursor.getColumnIndex(MessageColumns.DIRECTION);
		if (columnIndex != -1) {
			item.setDirection(cursor.getInt(columnIndex));
		}
		
		columnIndex = cursor.getColumnIndex(MessageColumns.MESSAGE_BUF);
		if (columnIndex != -1) {
			item.setMessageBuf(cursor.getString(columnIndex));
		 }
		return item;
	}
}
