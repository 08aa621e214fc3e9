/*
 * Keeps a local table of notification ids. It can batch-upsert a list of ids, insert only the ids
 * that are not yet cached, delete every row, or mark every row read. The batched upsert and the
 * single inserts go through queued write tasks. Clearing and marking read run at once on the
 * writable database from DatabaseHelper. Only clearing sends change notifications of its own.
 */
package com.solvinia.circle.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.solvinia.android.database.DatabaseHelper;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.circle.cache.WaveDbSchema.NotificationColumns;
import com.solvinia.circle.cache.WaveDbSchema.WaveTables;
import com.solvinia.circle.db.batch.UpsertBatchTask;
import com.solvinia.circle.db.batch.UpsertBatchTask.UpsertItem;

import java.util.ArrayList;
import java.util.List;

public class NotificationDao extends ContentWriter {
    
    public static void insertNotifications(List<Long> notificationIDs, List<Uri> urisToNotify) {
        List<UpsertItem> upsertItems = new ArrayList<UpsertBatchTask.UpsertItem>();
        for (long id : notificationIDs) {
            ContentValues values = new ContentValues();
            values.put(NotificationColumns.NOTIFICATION_ID, id);
            // The id is a long, so it is placed in the clause as a plain number and whereArgs
            // stays null. The clause names the row to upsert against.
            String where = NotificationColumns.NOTIFICATION_ID + "=" + String.valueOf(id);
            upsertItems.add(new UpsertItem(where, null, values));
        }
        UpsertBatchTask.enqueue(WaveTables.NOTIFICATION_TABLE, upsertItems, urisToNotify);
    }
    /**
     * Returns the ids from notificationIDs that had no cached row, in input order, and queues one
     * insert for each of them. Each id costs one provider query, and a null cursor counts as not
     * found. Example: input [5, 6] with only 5 cached returns [6].
     */
    public static List<Long> insertNewNotifications(List<Long> notificationIDs, List<Uri> urisToNotify) {
        List<Long> newNotificationIDs = new ArrayList<Long>();
        for (long id : notificationIDs) {
            boolean isNew = true;
            Cursor cursor = AppContextHolder.getContentResolver().query(ChatUris.NOTIFICATION_URI, null,
                    NotificationColumns.NOTIFICATION_ID + "=" + String.valueOf(id), null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    isNew = false;
                }
                cursor.close();
            }
            if (isNew) {
                newNotificationIDs.add(id);
                ContentValues values = new ContentValues();
                values.put(NotificationColumns.NOTIFICATION_ID, id);
                insertRow(WaveTables.NOTIFICATION_TABLE, values, urisToNotify);
            }
        }
        return newNotificationIDs;
    }

    public static void clearNotifications() {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        // A null where clause deletes every row. The delete runs right away, not through the write
        // queue.
        db.delete(WaveTables.NOTIFICATION_TABLE, null, null);

        // notify change
        AppContextHolder.getContentResolver().notifyChange(ChatUris.NOTIFICATION_URI, null);
        AppContextHolder.getContentResolver().notifyChange(ChatUris.NOTIFICATION_INFO_URI, null);
    }
    
    public static void markAllNotificationsRead() {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(NotificationColumns.IS_READED, true);
        // Sets the read flag on every row in one statement. Unlike clearNotifications, no URI is
        // notified afterwards.
        db.update(WaveTables.NOTIFICATION_TABLE, values, null, null);
    }
}
