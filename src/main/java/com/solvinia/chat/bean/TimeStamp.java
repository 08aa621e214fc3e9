/*
 * Holds a named time value and rebuilds it from a database row. readFromCursor builds a fresh
 * TimeStamp rather than filling the receiver, so the receiver only serves as a factory and is left
 * unchanged.
 */
package com.solvinia.chat.bean;

import android.database.Cursor;

import com.solvinia.android.bean.BaseBeanDB;

public class TimeStamp extends BaseBeanDB{

	private String stampName;
	private long stampTime;
	
	public TimeStamp() {
		super();
	}
	
	public TimeStamp(String stampName, long stampTime) {
		super();
		this.stampName = stampName;
		this.stampTime = stampTime;
	}

	public String getStampName() {
		return stampName;
	}

	public void setStampName(String stampName) {
		this.stampName = stampName;
	}

	public long getStampTime() {
		return stampTime;
	}

	public void setStampTime(long stampTime) {
		this.stampTime = stampTime;
	}
	
	@Override
	public BaseBeanDB readFromCursor(Cursor c) {
		TimeStamp timeStamp = new TimeStamp();
		int columnIndex;
		columnIndex = c.getColumnIndex("_stamp_name");
		if (columnIndex != -1) {
			timeStamp.setStampName(c.getString(columnIndex));
		}
		columnIndex = c.getColumnIndex("_stamp_time");
		if (columnIndex != -1) {
			timeStamp.setStampTime(c.getLong(columnIndex));
		}

		return timeStamp;
	}

}
