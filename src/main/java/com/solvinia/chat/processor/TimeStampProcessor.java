/*
 * Stores named time values in `_time_stamp`, written as a name and time pair. `getStampTime` reads
 * one back by name through the content provider and returns -1 when no row matches. `writeBatch`
 * is empty, so writes here send no change notification.
 */
package com.solvinia.chat.processor;

import android.content.ContentValues;
import android.database.Cursor;

import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.db.BeanDao;
import com.solvinia.chat.bean.TimeStamp;
import com.solvinia.chat.provider.ChatUris;

import java.util.Collection;

public class TimeStampProcessor extends BeanDao<TimeStamp> {

	@Override
	public void writeBatch(byte event, TimeStamp bean, Collection<TimeStamp> beans) {
	}
	
	@Override
	public String getTableName() {
		return "_time_stamp";
	}

	@Override
	public ContentValues toContentValues(TimeStamp bean) {
		ContentValues values = new ContentValues();
		values.put("_stamp_name", bean.getStampName());
		values.put("_stamp_time", bean.getStampTime());
		return values;
	}
		
	public long getStampTime(String name) {
		Cursor cursor = AppContextHolder.getContentResolver().query(ChatUris.TIME_STAMP_URI, null, "_stamp_name" + "=?", new String[] {name}, null);
		// The -1 default is what makes `RosterProcessor` fall back to a full roster request.
		long time = -1;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				time = cursor.getLong(cursor.getColumnIndex("_stamp_time"));
			}
			cursor.close();
		}
		return time;
	}
}
