/*
 * Caches wave comments and reconciles the cached set with the comment id lists that arrive for a
 * wave. Full comments are batch-upserted keyed by comment id. The id-only lists go through
 * saveCommentIds or saveTopCommentIds. These look up each id with getCommentById, queue a bare
 * placeholder row for any id that has no cached text, and return those ids. They then delete the
 * wave's cached comments of one type that the list no longer holds. Lookups and the stale-id
 * searches run immediately through the content resolver, while inserts and deletes are queued.
 */
package com.solvinia.circle.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.android.util.Logger;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.circle.bean.db.WaveCommentRecord;
import com.solvinia.circle.bean.ui.WaveComment;
import com.solvinia.circle.cache.WaveDbSchema.WaveCommentColumns;
import com.solvinia.circle.cache.WaveDbSchema.WaveTables;
import com.solvinia.circle.db.batch.DeleteBatchTask;
import com.solvinia.circle.db.batch.DeleteBatchTask.DeleteItem;
import com.solvinia.circle.db.batch.UpsertBatchTask;
import com.solvinia.circle.db.batch.UpsertBatchTask.UpsertItem;

import solvinia.protobuf.circle.Circle.PBWaveComment;

import java.util.ArrayList;
import java.util.List;

public class WaveCommentDao extends ContentWriter {

    /**
     * Queries COMMENT_USERINFO_URI by comment id and returns the first parsed row. It returns null
     * when there is no match or when the cursor is null.
     */
    public static WaveComment getCommentById(long commentId) {
        WaveComment comment = null;
        
        String where  = WaveCommentColumns.COMMENT_ID + "=" + String.valueOf(commentId);
        Cursor cursor = AppContextHolder.getContentResolver().query(ChatUris.COMMENT_USERINFO_URI, null, where, null, null);
        if (cursor != null) {
            List<WaveComment> result = WaveComment.listFromCursor(cursor);
            // The cursor is closed right after listFromCursor, so the list is fully built before
            // the cursor goes away.
            cursor.close();
            if (!CollectionUtils.isEmpty(result)) {
                comment = result.get(0);
            }
        } else {
            Logger.debug("Rowan", "cursor is null");
        }
        
        return comment;
    }
    
    /**
     * A null or empty list queues nothing. Otherwise all comments go into one batch keyed by
     * comment id, so a comment that is already cached is upserted rather than added twice.
     */
    public static void insertWaveComments(List<PBWaveComment> comments, List<Uri> urisToNotify) {
        if (!CollectionUtils.isEmpty(comments)) {
            List<UpsertItem> items = new ArrayList<UpsertBatchTask.UpsertItem>();
            for (PBWaveComment comment : comments) {
                WaveCommentRecord record = new WaveCommentRecord(comment);
                String where = WaveCommentColumns.COMMENT_ID + "=" + String.valueOf(comment.getId());
                items.add(new UpsertItem(where, null, record.toContentValues()));
            }
            UpsertBatchTask.enqueue(WaveTables.WAVE_COMMENT_TABLE, items, urisToNotify);
        }
    }

    /**
     * commentIds must not be null. A bare row holding only the id is queued when no cached row exists
     * or the cached row has no comment text. Those ids are returned so the caller knows which
     * bodies to fetch.
     */
    public static List<Long> saveCommentIds(List<Long> commentIds, long waveId) {
        List<Long> newCommentIds = new ArrayList<Long>();
        for (Long id : commentIds) {
            long commentId = id.longValue();
            WaveComment comment = getCommentById(commentId);
            if (comment != null) {
                // A cached row whose comment text is null is a bare placeholder, so its body is
                // still missing and the id is reported again.
                if (comment.getComment() == null) {
                    newCommentIds.add(commentId);
                    ContentValues values = new ContentValues();
                    values.put(WaveCommentColumns.COMMENT_ID, commentId);
                    // This goes through WaveDao, which inherits the same insertRow from
                    // ContentWriter. No URIs are notified for placeholder rows.
                    WaveDao.insertRow(WaveTables.WAVE_COMMENT_TABLE, values, null);
                }
            } else {
                newCommentIds.add(commentId);
                ContentValues values = new ContentValues();
                values.put(WaveCommentColumns.COMMENT_ID, commentId);
                WaveDao.insertRow(WaveTables.WAVE_COMMENT_TABLE, values, null);
            }
        }
        // The stale search excludes every id in commentIds, so the placeholders queued above are
        // never candidates for deletion.
        deleteStaleComments(commentIds, waveId);
        return newCommentIds;
    }

    /**
     * Deletes cached type-1 comments whose wave id column equals waveId and whose id is not
     * in commentIds.
     */
    private static void deleteStaleComments(List<Long> commentIds, long waveId) {
        // delete the wave's text comments that are not in the given id list
        String fromWhere = "(SELECT " + WaveCommentColumns.COMMENT_ID + " FROM "
                + WaveTables.WAVE_COMMENT_TABLE + " WHERE " + WaveCommentColumns.WAVE_ID + "="
                + String.valueOf(waveId) + " AND " + WaveCommentColumns.COMMENT_TYPE + "=1)";
        String idList = "";
        if (!CollectionUtils.isEmpty(commentIds)) {
            for (Long id : commentIds) {
                long commentId = id.longValue();
                if (TextUtils.isEmpty(idList)) {
                    idList = String.valueOf(commentId);
                } else {
                    idList = idList + "," + String.valueOf(commentId);
                }
            }
        } else {
            // An empty list becomes -1, so the clause reads NOT IN (-1). That matches every type-1
            // comment of the wave unless one of them has id -1.
            idList = "-1";
        }
        // Example: with waveId 4 and ids [7, 8], the inner query picks the type-1 comment ids of
        // wave 4, and the outer query keeps those not in (7,8).
        String rawSQL = "SELECT " + WaveCommentColumns.COMMENT_ID + " FROM " + fromWhere + " WHERE " + WaveCommentColumns.COMMENT_ID
                + " NOT IN (" + idList + ")";
        Cursor cursor = AppContextHolder.getContentResolver().query(ChatUris.RAW_SQL_URI, null, rawSQL, null, null);
        // Each stale id gets its own queued delete, and each delete notifies COMMENT_USERINFO_URI.
        while (cursor.moveToNext()) {
            long commentID = cursor.getLong(cursor.getColumnIndex(WaveCommentColumns.COMMENT_ID));
            List<Uri> uris = new ArrayList<Uri >();
            uris.add(ChatUris.COMMENT_USERINFO_URI);
            deleteRows(WaveTables.WAVE_COMMENT_TABLE, WaveCommentColumns.COMMENT_ID + "=" + String.valueOf(commentID), null,
                    uris);
        }
        cursor.close();
    }

    /**
     * Uses the same placeholder logic as saveCommentIds, with two differences. A null list returns
     * an empty list and leaves the cache untouched. The stale sweep only covers type-2 comments
     * that lie inside the id range of the list.
     */
    public static List<Long> saveTopCommentIds(List<Long> commentIds, long waveId) {
        List<Long> newCommentsIds;

        if (commentIds == null) {
            newCommentsIds = new ArrayList<Long>();
        } else {
            newCommentsIds = new ArrayList<Long>();
            for (Long id : commentIds) {
                long commentId = id.longValue();
                WaveComment comment = getCommentById(commentId);
                if (comment != null) {
                    if (comment.getComment() == null) {
                        newCommentsIds.add(commentId);
                        ContentValues values = new ContentValues();
                        values.put(WaveCommentColumns.COMMENT_ID, commentId);
                        WaveDao.insertRow(WaveTables.WAVE_COMMENT_TABLE, values, null);
                    }
                } else {
                    newCommentsIds.add(commentId);
                    ContentValues values = new ContentValues();
                    values.put(WaveCommentColumns.COMMENT_ID, commentId);
                    WaveDao.insertRow(WaveTables.WAVE_COMMENT_TABLE, values, null);
                }
            }
            // Only reached when commentIds is non-null. An empty list makes the sweep do nothing.
            deleteStaleTopComments(commentIds, waveId);
        }
        return newCommentsIds;
    }

    /**
     * Assumes commentIds is sorted with the largest id first. Only type-2 comments strictly between
     * the last and first ids are candidates. For example, [30, 20, 10] checks the cached ids 11 to
     * 29 and keeps 20. The waveId argument is matched against the wave id column.
     */
    private static void deleteStaleTopComments(List<Long> commentIds,  long waveId) {
        if (!CollectionUtils.isEmpty(commentIds)) {
            // The bounds are exclusive, so the first and last ids are never candidates. A list in
            // ascending order gives an empty range: for [10, 20, 30] the query asks for ids above
            // 30 and below 10.
            String startID = String.valueOf(commentIds.get(0).longValue());
            String endID = String.valueOf(commentIds.get(commentIds.size() - 1).longValue());

            String fromWhere = "(SELECT " + WaveCommentColumns.COMMENT_ID + " FROM "
                    + WaveTables.WAVE_COMMENT_TABLE + " WHERE " + WaveCommentColumns.COMMENT_ID + ">" + endID
                    + " AND " + WaveCommentColumns.COMMENT_ID + "<" + startID + " AND " + WaveCommentColumns.WAVE_ID + "="
                    + String.valueOf(waveId) + " AND " + WaveCommentColumns.COMMENT_TYPE + "=2)";
            String commentID = "";
            for (Long id : commentIds) {
                long cID = id.longValue();
                if (TextUtils.isEmpty(commentID)) {
                    commentID = String.valueOf(cID);
                } else {
                    commentID = commentID + "," + String.valueOf(cID);
                }
            }
            String rawSQL = "SELECT " + WaveCommentColumns.COMMENT_ID + " FROM " + fromWhere + " WHERE "
                    + WaveCommentColumns.COMMENT_ID + " NOT IN (" + commentID + ")";
            Cursor cursor = AppContextHolder.getContentResolver().query(ChatUris.RAW_SQL_URI, null, rawSQL, null, null);
            while (cursor.moveToNext()) {
                long cID = cursor.getLong(cursor.getColumnIndex(WaveCommentColumns.COMMENT_ID));
                // These deletes pass no URIs, unlike the ones in deleteStaleComments.
                deleteRows(WaveTables.WAVE_COMMENT_TABLE, WaveCommentColumns.COMMENT_ID + "=" + String.valueOf(cID), null, null);
            }
            cursor.close();
        }
    }
    
    /**
     * Queues one delete per id, all in one batch. commentIds is iterated directly and each element
     * is unboxed, so a null list or a null element throws.
     */
    public static void deleteComments(List<Long> commentIds, List<Uri> urisToNotify) {
        List<DeleteItem> items = new ArrayList<DeleteBatchTask.DeleteItem>();
        for (long id : commentIds) {
            String where = WaveCommentColumns.COMMENT_ID + "=" + id;
            items.add(new DeleteItem(where, null));
        }
        DeleteBatchTask.enqueue(WaveTables.WAVE_COMMENT_TABLE, items, urisToNotify);
    }
}
