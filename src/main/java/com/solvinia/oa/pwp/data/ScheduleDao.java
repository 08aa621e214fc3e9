/*
 * Keeps schedules and their date tags in one SQLite file per login and answers which schedules
 * fall on a given day. insertSchedule adds a schedule row and returns its new id with its repeat
 * option; date tags for that id are then stored with insertScheduleTag or insertScheduleTags.
 * getScheduleIdsByDate reads every tag, has ScheduleGenerator expand it for the asked date and
 * keeps the ids whose results land on that date. A ScheduleVO read from here carries its row id in
 * startHour, which updateSchedule uses as the key.
 */
package com.solvinia.oa.pwp.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvinia.oa.pwp.query.ScheduleGenerator;
import com.solvinia.oa.pwp.vo.ScheduleDateTag;
import com.solvinia.oa.pwp.vo.ScheduleVO;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The schedule database of one login (jid): a schedule table and a table of date tags, one row
 * per schedule date with the repeat option that expands it.
 * <p>
 * Tags come back in the layout the calendar screens read: month holds the year, day the month,
 * hour the day of month, minute the schedule id and second the repeat option.
 */
public class ScheduleDao {

    /**
     * Each jid gets its own file, so different logins keep separate tables; jid 42 opens
     * pwp_schedule_42.db.
     */
    private static final String DB_PREFIX = "pwp_schedule_";
    /**
     * onUpgrade is empty, so raising this alone leaves the existing tables as they are.
     */
    private static final int DB_VERSION = 1;

    private static final String T_SCHEDULE = "schedule";
    private static final String T_TAG = "schedule_tag";

    /**
     * SQLiteOpenHelper opens the file on the first get...Database call; every method here goes
     * through this one helper.
     */
    private final DbHelper helper;

    public ScheduleDao(Context context, String jid) {
        helper = new DbHelper(context, DB_PREFIX + jid + ".db");
    }

    /**
     * Stores a new schedule and returns "scheduleId:repeat option", the tag its date tags carry.
     */
    public String insertSchedule(ScheduleVO vo) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // insert returns the new autoincrement row id, or -1 when the row could not be written; id
        // 7 with repeat option 2 gives "7:2".
        long id = db.insert(T_SCHEDULE, null, toValues(vo));
        return id + ":" + vo.getRepeatType();
    }

    /** Updates the schedule whose id is in startHour; returns the number of rows changed. */
    public int updateSchedule(ScheduleVO vo) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Rewrites every column toValues fills; returns 0 when no row has the id held in
        // startHour.
        return db.update(T_SCHEDULE, toValues(vo), "_id=?",
                new String[]{String.valueOf(vo.getStartHour())});
    }

    /** Deletes the schedule and its date tags. */
    public void deleteSchedule(int scheduleId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Tags and schedule are deleted in one transaction, so an exception rolls both back
        // instead of leaving one of them removed.
        db.beginTransaction();
        try {
            db.delete(T_TAG, "schedule_id=?", new String[]{String.valueOf(scheduleId)});
            db.delete(T_SCHEDULE, "_id=?", new String[]{String.valueOf(scheduleId)});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes only the date tags and keeps the schedule row; until new tags are inserted,
     * getScheduleIdsByDate finds that schedule on no date.
     */
    public void deleteScheduleTags(int scheduleId) {
        helper.getWritableDatabase().delete(T_TAG, "schedule_id=?",
                new String[]{String.valueOf(scheduleId)});
    }

    /** Returns the schedule with this id, or null. */
    public ScheduleVO getSchedule(Context context, int scheduleId) {
        Cursor c = helper.getReadableDatabase().query(T_SCHEDULE, null, "_id=?",
                new String[]{String.valueOf(scheduleId)}, null, null, null);
        try {
            // An unknown id leaves the cursor empty, which gives null.
            return c.moveToFirst() ? fromCursor(c) : null;
        } finally {
            // Closed in finally, so the cursor is released even when fromCursor throws on a
            // missing column.
            c.close();
        }
    }

    /**
     * All schedules ordered by time_millis ascending; an empty table gives an empty list, not
     * null.
     */
    public ArrayList<ScheduleVO> getAllSchedules() {
        ArrayList<ScheduleVO> list = new ArrayList<ScheduleVO>();
        Cursor c = helper.getReadableDatabase().query(T_SCHEDULE, null, null, null, null, null,
                "time_millis");
        try {
            while (c.moveToNext()) {
                list.add(fromCursor(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Here year, month and day go into their own columns, not in the shifted ScheduleDateTag
     * layout.
     */
    public void insertScheduleTag(int scheduleId, int year, int month, int day, int repeatType) {
        ContentValues cv = new ContentValues();
        cv.put("schedule_id", scheduleId);
        cv.put("year", year);
        cv.put("month", month);
        cv.put("day", day);
        cv.put("repeat_type", repeatType);
        helper.getWritableDatabase().insert(T_TAG, null, cv);
    }

    /** Stores tags given in the layout getAllScheduleTags returns. */
    public void insertScheduleTags(List<ScheduleDateTag> tags) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The inner inserts call getWritableDatabase again and get the same open database, so they
        // join this transaction and are committed together.
        db.beginTransaction();
        try {
            for (ScheduleDateTag tag : tags) {
                // Undoes the shifted layout. A tag with month 2024, day 3, hour 15, minute 7 and
                // second 1 stores schedule 7 on 2024-3-15 with repeat option 1.
                insertScheduleTag(tag.getMinute(), tag.getMonth(), tag.getDay(), tag.getHour(),
                        tag.getSecond());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public ArrayList<ScheduleDateTag> getAllScheduleTags() {
        ArrayList<ScheduleDateTag> list = new ArrayList<ScheduleDateTag>();
        // The columns are listed in a fixed order, so the loop below reads them by position 0 to
        // 4.
        Cursor c = helper.getReadableDatabase().query(T_TAG,
                new String[]{"schedule_id", "year", "month", "day", "repeat_type"}, null, null,
                null, null, "_id");
        try {
            while (c.moveToNext()) {
                ScheduleDateTag tag = new ScheduleDateTag();
                // Fills the shifted layout: the schedule id into minute, the year into month, the
                // month into day, the day into hour and the repeat option into second.
                tag.setMinute(c.getInt(0));
                tag.setMonth(c.getInt(1));
                tag.setDay(c.getInt(2));
                tag.setHour(c.getInt(3));
                tag.setSecond(c.getInt(4));
                list.add(tag);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Ids of the schedules falling on this date, repeats included; null when there are none. */
    public String[] getScheduleIdsByDate(int year, int month, int day) {
        // The set drops duplicate ids and keeps them in the order they were first found.
        Set<String> ids = new LinkedHashSet<String>();
        ScheduleGenerator generator = ScheduleGenerator.getInstance();
        for (ScheduleDateTag tag : getAllScheduleTags()) {
            // A schedule already found is skipped, so its other tags are not expanded again.
            if (ids.contains(String.valueOf(tag.getMinute()))) {
                continue;
            }
            for (ScheduleDateTag hit : generator.generateScheduleWithDay(tag.getSecond(),
                    "" + tag.getMonth(), "" + tag.getDay(), "" + tag.getHour(), tag.getMinute(),
                    year, month, day)) {
                // Compares in the shifted layout; asking for 2024, 3, 15 keeps only results with
                // month 2024, day 3 and hour 15.
                if (hit.getMonth() == year && hit.getDay() == month && hit.getHour() == day) {
                    ids.add(String.valueOf(hit.getMinute()));
                }
            }
        }
        // Gives null, not an empty array, when no schedule falls on the date.
        return ids.isEmpty() ? null : ids.toArray(new String[ids.size()]);
    }

    /**
     * Leaves out _id, so insert gets a fresh id and update keeps the row's own.
     */
    private static ContentValues toValues(ScheduleVO vo) {
        ContentValues cv = new ContentValues();
        cv.put("title", vo.getTitle());
        cv.put("content", vo.getContent());
        cv.put("schedule_date", vo.getScheduleDate());
        cv.put("time_text", vo.getTimeText());
        cv.put("schedule_type", vo.getScheduleType());
        cv.put("color_type", vo.getColorType());
        cv.put("remind_type", vo.getRemindType());
        cv.put("repeat_type", vo.getRepeatType());
        cv.put("alarm_type", vo.getAlarmType());
        cv.put("time_millis", vo.getTimeMillis());
        return cv;
    }

    private static ScheduleVO fromCursor(Cursor c) {
        ScheduleVO vo = new ScheduleVO();
        // Reads each column by name, so the column order of the table does not matter; the row id
        // goes into startHour, where updateSchedule looks for it.
        vo.setStartHour(c.getInt(c.getColumnIndexOrThrow("_id")));
        vo.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
        vo.setContent(c.getString(c.getColumnIndexOrThrow("content")));
        vo.setScheduleDate(c.getString(c.getColumnIndexOrThrow("schedule_date")));
        vo.setTimeLabel(c.getString(c.getColumnIndexOrThrow("time_text")));
        vo.setScheduleType(c.getInt(c.getColumnIndexOrThrow("schedule_type")));
        vo.setStartMinute(c.getInt(c.getColumnIndexOrThrow("color_type")));
        vo.setRemindType(c.getInt(c.getColumnIndexOrThrow("remind_type")));
        vo.setRepeatType(c.getInt(c.getColumnIndexOrThrow("repeat_type")));
        vo.setAlarmType(c.getInt(c.getColumnIndexOrThrow("alarm_type")));
        vo.setTimeMillis(c.getLong(c.getColumnIndexOrThrow("time_millis")));
        return vo;
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context, String name) {
            super(context, name, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet.
            db.execSQL("CREATE TABLE " + T_SCHEDULE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " title TEXT, content TEXT, schedule_date TEXT, time_text TEXT,"
                    + " schedule_type INTEGER, color_type INTEGER, remind_type INTEGER,"
                    + " repeat_type INTEGER, alarm_type INTEGER, time_millis INTEGER)");
            // schedule_id matches schedule._id by value only, with no foreign key, so
            // deleteSchedule removes the tags itself.
            db.execSQL("CREATE TABLE " + T_TAG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " schedule_id INTEGER, year INTEGER, month INTEGER, day INTEGER,"
                    + " repeat_type INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
