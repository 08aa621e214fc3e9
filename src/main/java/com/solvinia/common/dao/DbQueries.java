/*
 * Runs lookups against the content provider URIs in ChatUris and maps the first matching row, or
 * every row, to chat beans. Each single lookup queries by an id column and reads the first row if
 * one exists. It then closes the cursor through closeCursor and returns null when there is no row
 * or no cursor. The list variants call a single lookup per id and skip ids with no row, so a
 * result can be shorter than its input and its indexes need not match the input's.
 */
package com.solvinia.common.dao;

import android.database.Cursor;

import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.bean.corp.Dept;
import com.solvinia.chat.bean.roster.Roster;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.circle.bean.db.UserInfoWithAllName;

import java.util.ArrayList;
import java.util.List;

public class DbQueries {
    
    /**
     * Reads only the _avatar column of the first worker-user row whose _id matches; returns null
     * when no row matches.
     */
    public static String getAvatar( String workerUserId ) {
        String avatar = null;
        Cursor cursor = AppContextHolder.getContentResolver().query( ChatUris.WORKER_USER_URI, null, "_id=?", new String[] { workerUserId }, null );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                avatar = cursor.getString( cursor.getColumnIndex( "_avatar" ) );
            }
            closeCursor( cursor );
        }
        return avatar;
    }
    
    public static UserInfo getUserInfo( long userId ) {
        Cursor cursor = AppContextHolder.getContentResolver().query( ChatUris.USERS_INFO_URI, null, "_id=?", new String[] { String.valueOf( userId ) }, null );
        UserInfo userInfo = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The bean is filled from the cursor after moveToFirst has placed it on the first
                // row.
                userInfo = (UserInfo) new UserInfo().readFromCursor(cursor);
            }
            closeCursor( cursor );
        }
        return userInfo;
    }

    /**
     * Issues one query per id, so N ids cost N separate provider queries.
     */
    public static List<UserInfo> getUserInfos( List<Long> userIds ) {
        List<UserInfo> userInfos = new ArrayList<UserInfo>();
        for( Long userId : userIds ) {
            UserInfo userInfo = getUserInfo( userId );
            if( userInfo  != null ) {
                userInfos.add( userInfo );
            }
        }
        return userInfos;
    }
    
    public static List<WorkerInfo> getWorkerInfosByUserId( List<Long> userIds ) {
        List<WorkerInfo> workerInfos = new ArrayList<WorkerInfo>();
        for( Long userId : userIds ) {
            WorkerInfo workerInfo = getWorkerInfoByUserId( userId );
            if( workerInfo  != null ) {
                workerInfos.add( workerInfo );
            }
        }
        return workerInfos;
    }
    
    /**
     * Matches on the _w_user_id column of WORKERS_URI, whereas getWorkerInfo below matches _id on
     * WORKER_USER_URI, so the same number is looked up in a different place.
     */
    public static WorkerInfo getWorkerInfoByUserId( long workerUserId ) {
        Cursor cursor = AppContextHolder.getContentResolver().query( ChatUris.WORKERS_URI, null, "_w_user_id=?", new String[] { String.valueOf( workerUserId ) }, null );
        WorkerInfo workerInfo = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                workerInfo = (WorkerInfo) new WorkerInfo().readFromCursor(cursor);
            }
            closeCursor( cursor );
        }
        return workerInfo;
    }
    
    public static WorkerInfo getWorkerInfo( long workerUserId ) {
        Cursor cursor = AppContextHolder.getContentResolver().query( ChatUris.WORKER_USER_URI, null, "_id=?", new String[] { String.valueOf( workerUserId ) }, null );
        WorkerInfo workerInfo = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                workerInfo = (WorkerInfo) new WorkerInfo().readFromCursor(cursor);
            }
            closeCursor( cursor );
        }
        return workerInfo;
    }

    /**
     * Uses getWorkerInfo, so each id is matched against _id of WORKER_USER_URI rather than the
     * _w_user_id column that getWorkerInfosByUserId uses.
     */
    public static List<WorkerInfo> getWorkerInfos( List<Long> workerUserIds ) {
        List<WorkerInfo> workerInfos = new ArrayList<WorkerInfo>();
        for( Long workerUserId : workerUserIds ) {
            WorkerInfo workerInfo = getWorkerInfo( workerUserId );
            if( workerInfo != null ) {
                workerInfos.add( workerInfo );
            }
        }
        return workerInfos;
    }

    /**
     * Returns every department with the given _corp_id, mapped by Dept.readListFromCursor before
     * the cursor is closed.
     */
    public static List<Dept> getDepts( long corpId ) {
        String[] params = new String[] { String.valueOf( corpId ) };
        Cursor cursor = AppContextHolder.getContentResolver().query( ChatUris.DEPTS_URI, null, "_corp_id=?", params, null );
        List<Dept> depts = Dept.readListFromCursor( cursor, new Dept() );
        closeCursor( cursor );
        return depts;
    }

    /**
     * No selection, so every roster row is returned.
     */
    public static List<Roster> getRosters() {
        Cursor cursor = AppContextHolder.getContentResolver().query( ChatUris.ROSTERS_URI, null, null, null, null );
        List<Roster> rosters = Roster.readListFromCursor( cursor, new Roster() );
        closeCursor( cursor );
        return rosters;
    }

    public static Roster getRoster(String rosterId) {
        Cursor cursor = AppContextHolder.getContentResolver().query( ChatUris.ROSTERS_URI, null, "_id=?", new String[] { rosterId }, null );
        Roster roster = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                roster = (Roster) new Roster().readFromCursor( cursor );
            }
            closeCursor( cursor );
        }
        return roster;
    }

    public static int countDistinctUsers(long groupId) {
        // The group by clause is appended to the selection, so the provider returns one row per
        // distinct _user_id among members matching _id. For example, five member rows spread over
        // three users yield three rows.
        Cursor cursor = AppContextHolder.getContentResolver().query( ChatUris.GROUPS_MEMBER_URI, null, "_id=? group by _user_id", new String[] { String.valueOf(groupId) }, null );
        int count = 0;
        if (cursor != null) {
            // Counts rows by stepping through them. On an empty cursor, isAfterLast is already
            // true after moveToFirst fails, giving 0.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                count++;
            }
        }
        // Called outside the null check because closeCursor tolerates null.
        closeCursor( cursor );
        return count;
    }

    /**
     * Guards against null and already-closed cursors, so callers can pass any cursor without
     * checking it first.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Reads the _remark column of the roster whose _id equals userId; returns null when there is
     * no such roster.
     */
    public static String getRemark( String userId ) {
        String remark = null;
        Cursor cursor = AppContextHolder.getContentResolver().query( ChatUris.ROSTERS_URI, null, "_id=?", new String[] { userId }, null );
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                remark = cursor.getString( cursor.getColumnIndex( "_remark" ) );
            }
            closeCursor( cursor );
        }
        return remark;
    }

    /**
     * Reads the first row for the user id from USERINFO_WORKERNAME_ROSTERNAME_URI through
     * UserInfoWithAllName.fromCursor; returns null when there is none.
     */
    public static UserInfoWithAllName getUserInfoWithAllName(long userId) {
        Cursor cursor = AppContextHolder.getContentResolver().query( ChatUris.USERINFO_WORKERNAME_ROSTERNAME_URI, null, "_id=?", new String[] { String.valueOf( userId ) }, null );
        UserInfoWithAllName userInfoWithAllName = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                userInfoWithAllName = UserInfoWithAllName.fromCursor(cursor);
            }
            closeCursor( cursor );
        }
        return userInfoWithAllName;
    }
}
