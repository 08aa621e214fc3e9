/*
 * Maps one row of the message history table to a message id, the other party and the direction.
 * readFromCursor builds a new instance on each call and leaves the receiver untouched.
 */
package com.solvinia.chat.bean.chat;

import android.database.Cursor;

import com.solvinia.android.bean.BaseBeanDB;

public class MsgHistory extends BaseBeanDB{

	private MsgContact otherContactor;
	private long messageId;
	private int direction;
	
	public MsgContact getOtherContactor() {
		return otherContactor;
	}
	public void setOtherContactor(MsgContact otherContactor) {
		this.otherContactor = otherContactor;
	}
	public long getMessageId() {
		return messageId;
	}
	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}
	public int getDirection() {
		return direction;
	}
	public void setDirection(int direction) {
		this.direction = direction;
	}
	
	@Override
	public BaseBeanDB readFromCursor(Cursor c) {
		MsgHistory msgHistory = null;
		int columnIndex;
		columnIndex  = c.getColumnIndex("_id");
		if(columnIndex != -1) {
			msgHistory = new MsgHistory();
			msgHistory.setMessageId(c.getLong(columnIndex));
			MsgContact otherContactor = new MsgContact();
			msgHistory.setOtherContactor(otherContactor);
			
			columnIndex  = c.getColumnIndex("_other_id");
			if(columnIndex != -1) {
				otherContactor.setId(c.getLong(columnIndex));
			}
			
			columnIndex  = c.getColumnIndex("_other_type");
			if(columnIndex != -1) {
				otherContactor.setContactorType(c.getInt(columnIndex));
			}
			
			columnIndex  = c.getColumnIndex("_direction");
			if(columnIndex != -1) {
				msgHistory.setDirection(c.getInt(columnIndex));
			}
		}
		
		return msgHistory;
	}
	
	
}
