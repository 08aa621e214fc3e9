/*
 * Builds a fresh RosterGroup from the cursor's current row, reading only the name, and leaves the
 * instance it is called on unchanged.
 */
package com.solvinia.chat.bean;

import android.database.Cursor;

import com.solvinia.android.bean.BaseBeanDB;

/**
 * A friend group name, kept only in the local _rosters_group table.
 */
public class RosterGroup extends BaseBeanDB {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public BaseBeanDB readFromCursor(Cursor cursor) {
		RosterGroup group = new RosterGroup();
		// A cursor without a _name column gives -1 here, so the name stays null.
		int columnIndex = cursor.getColumnIndex("_name");
		if (columnIndex != -1) {
			group.setName(cursor.getString(columnIndex));
		}
		return group;
	}
}
