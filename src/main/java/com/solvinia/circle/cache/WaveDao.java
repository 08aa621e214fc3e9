/*
 * Caches waves and keeps their summary counters in step with comment activity. Waves arrive either
 * as full PBWave messages, which are upserted by id, or as PBWaveAbstract summaries from an id
 * fetch. saveWaveAbstracts inserts or updates those summaries and then prunes cached waves that
 * are missing from the fetched range. The counter methods read the current row through
 * getWaveById, change single columns or a rebuilt abstract, and queue an update keyed by the
 * abstract's wave id. The range deletes remove waves above or below a given id, and some of them
 * only touch one author and one sender kind.
 */
package com.solvinia.circle.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.circle.bean.db.DBWave;
import com.solvinia.circle.cache.WaveDbSchema.WaveColumns;
import com.solvinia.circle.cache.WaveDbSchema.WaveTables;
import com.solvinia.circle.db.batch.DeleteBatchTask;
import com.solvinia.circle.db.batch.DeleteBatchTask.DeleteItem;
import com.solvinia.circle.db.batch.UpdateBatchTask;
import com.solvinia.circle.db.batch.UpdateBatchTask.UpdateItem;
import com.solvinia.circle.db.batch.UpsertBatchTask;
import com.solvinia.circle.db.batch.UpsertBatchTask.UpsertItem;

import solvinia.protobuf.circle.Circle;
import solvinia.protobuf.circle.Circle.PBFetchWaveIdsResp;
import solvinia.protobuf.circle.Circle.PBFetchWaveIdsResp.PBWaveAbstract;
import solvinia.protobuf.circle.Circle.PBFetchWaveIdsResp.PBWaveAbstract.Builder;
import solvinia.protobuf.circle.Circle.PBWave;
import solvinia.protobuf.circle.Circle.PBWaveComment;
import solvinia.protobuf.circle.Circle.PBWaveComment.Type;

import java.util.ArrayList;
import java.util.List;

public class WaveDao extends ContentWriter {
    
    /**
     * Returns the first DBWave parsed from the WAVE_URI query. It returns null when the parsed
     * list is null or empty.
     */
    public static DBWave getWaveById(long waveId) {
        Cursor cursor = AppContextHolder
                .getContext()
                .getContentResolver()
                .query(ChatUris.WAVE_URI, null, WaveColumns.WAVE_ID + "=" + String.valueOf(waveId),
                        null, null);
        List<DBWave> dbWaves = DBWave.fromCursor(cursor);
        DBWave dbWave = null;
        if (dbWaves != null) {
            if (dbWaves.size() > 0) {
                dbWave = dbWaves.get(0);
            }
        }
        cursor.close();
        return dbWave;
    }
    
    public static void insertWaves(List<PBWave> waves, List<Uri> urisToNotify) {
        List<UpsertItem> items = new ArrayList<UpsertBatchTask.UpsertItem>();
        for (PBWave pbWave : waves) {
            DBWave wave = new DBWave(pbWave, null);
            String where = WaveColumns.WAVE_ID + "=" + String.valueOf(pbWave.getId());
            items.add(new UpsertItem(where, null, wave.toContentValues()));
        }
        UpsertBatchTask.enqueue(WaveTables.WAVE_TABLE, items, urisToNotify);
    }
    
    /**
     * Does nothing unless the wave is cached with an abstract. It queues two separate updates, one
     * for each counter. Both are keyed by the abstract's wave id rather than the waveId argument.
     */
    public static void updateWaveCounts(long waveId, int likeNum, int commentNum, List<Uri> urisToNotify) {
        DBWave wave = getWaveById(waveId);
        if (wave != null) {
            if (wave.getWaveAbstract() != null) {
                ContentValues values = new ContentValues();
                values.put(WaveColumns.LIKE_COUNT, likeNum);
                updateRows(WaveTables.WAVE_TABLE, WaveColumns.WAVE_ID + "=" + wave.getWaveAbstract().getWaveId(), null, values, urisToNotify);
            }
            
            if (wave.getWaveAbstract() != null) {
                ContentValues values = new ContentValues();
                values.put(WaveColumns.COMMENT_COUNT, commentNum);
                updateRows(WaveTables.WAVE_TABLE, WaveColumns.WAVE_ID + "=" + wave.getWaveAbstract().getWaveId(), null, values, urisToNotify);
            }
        }
    }
    
    /**
     * Adds one to the cached like count or text-comment count, starting from the abstract's
     * current value. Comments of any other type change nothing.
     */
    public static void updateWaveFromComment(PBWaveComment comment, List<Uri> urisToNotify) {
        if (comment != null) {
            long waveId = comment.getWaveId();
            PBWaveComment.Type commentType = comment.getType();
            DBWave wave = getWaveById(waveId);
            if (wave != null) {
                if (commentType == Type.Type_Like) {
                    if (wave.getWaveAbstract() != null) {
                        int count = wave.getWaveAbstract().getLikeCommentCount();
                        count++;
                        ContentValues values = new ContentValues();
                        values.put(WaveColumns.LIKE_COUNT, count);
                        // Only a like from the signed-in user also stores its comment id in
                        // YOUR_LIKE_ID.
                        if (comment.getFromPassportId() == UserSession.getInstance().getUserId()) {
                            values.put(WaveColumns.YOUR_LIKE_ID, comment.getId());
                        }
                        updateRows(WaveTables.WAVE_TABLE, WaveColumns.WAVE_ID + "=" + wave.getWaveAbstract().getWaveId(), null, values,
                                urisToNotify);
                    }
                } else if (commentType == Type.Type_Comment) {
                    if (wave.getWaveAbstract() != null) {
                        int count = wave.getWaveAbstract().getTextCommentCount();
                        count++;
                        // The new comment id comes first, followed by the existing top ids. For
                        // new id 42 and top ids [17, 9] this gives "42,17,9". The list is not
                        // trimmed here.
                        String commentIdString = String.valueOf(comment.getId());
                        List<Long> topCommentIDs = wave.getWaveAbstract().getTopTextCommentIdsList();
                        if (topCommentIDs != null) {
                            for (Long cid : topCommentIDs) {
                                commentIdString = commentIdString + "," + cid;
                            }
                        }
                        
                        ContentValues values = new ContentValues();
                        values.put(WaveColumns.COMMENT_COUNT, count);
                        values.put(WaveColumns.COMMENT_IDS, commentIdString);
                        updateRows(WaveTables.WAVE_TABLE, WaveColumns.WAVE_ID + "=" + wave.getWaveAbstract().getWaveId(), null, values,
                                urisToNotify);
                    }
                }
            }
        }
    }
    
    /**
     * Returns, in response order, the ids of waves that need a full fetch. These are waves that
     * are not cached, cached waves that have no full wave, and cached red-packet waves. Unknown
     * waves are inserted one at a time. Known waves are collected into a single update batch that
     * is queued after the loop.
     */
    public static List<Long> saveWaveAbstracts(PBFetchWaveIdsResp resp, Long waveAuthorId, Long systemId, List<Uri> urisToNotify) {
    	List<PBWaveAbstract> abstracts = resp.getAbstractsList();
        List<Long> newWaveIds = new ArrayList<Long>();
        List<UpdateItem> items = new ArrayList<UpdateBatchTask.UpdateItem>();
        if (abstracts != null) {
            for (PBWaveAbstract abstract_ : abstracts) {
                DBWave wave = new DBWave(null, abstract_);
                DBWave dbWave = getWaveById(abstract_.getWaveId());
                if (dbWave == null) {
                    newWaveIds.add(abstract_.getWaveId());
                    WaveDao.insertRow(WaveTables.WAVE_TABLE, wave.toContentValues(), null);
                } else {
                	if (dbWave.getWave() == null) {
                		newWaveIds.add(dbWave.getWaveAbstract().getWaveId());
                	} else if (dbWave.getWave().getType() == PBWave.Type.Type_RedPacket) {
						newWaveIds.add(dbWave.getWaveAbstract().getWaveId());
					}
                    // 更新
                    String where = WaveColumns.WAVE_ID + "=" + abstract_.getWaveId();
                    items.add(new UpdateItem(where, null, wave.toContentValues()));
                }
            }
        }
        if (!CollectionUtils.isEmpty(items)) {
            UpdateBatchTask.enqueue(WaveTables.WAVE_TABLE, items, urisToNotify);
        }

        // Pruning uses the whole abstracts list, new and updated waves included, so none of those
        // waves is deleted. A null or empty list prunes nothing.
        deleteMissingWaves(abstracts, waveAuthorId, systemId, urisToNotify);
        return newWaveIds;
    }
    
    /**
     * Deletes every cached wave with a greater id that comes from one author and one sender kind.
     * No URIs are notified. The string arguments are placed in the clause unquoted, so they must
     * be numeric text.
     */
    public static void deleteWavesAfter(String waveId, String waveAuthorId, int systemId) {
        List<DeleteItem> items = new ArrayList<DeleteBatchTask.DeleteItem>();
        String where = WaveColumns.WAVE_ID + ">" + waveId + " AND " + WaveColumns.AUTHOR_ID + "=" + waveAuthorId + " AND "
                + WaveColumns.IS_SENDED_BY_SYSTEM + "=" + systemId;
        items.add(new DeleteItem(where, null));
        DeleteBatchTask.enqueue(WaveTables.WAVE_TABLE, items, null);
    }
    
    /**
     * Mirror of deleteWavesAfter: it removes the author's waves of that sender kind whose ids are
     * below waveId.
     */
    public static void deleteWavesBefore(String waveId, String waveAuthorId, int systemId) {
        List<DeleteItem> items = new ArrayList<DeleteBatchTask.DeleteItem>();
        String where = WaveColumns.WAVE_ID + "<" + waveId + " AND " + WaveColumns.AUTHOR_ID + "=" + waveAuthorId + " AND "
                + WaveColumns.IS_SENDED_BY_SYSTEM + "=" + systemId;
        items.add(new DeleteItem(where, null));
        DeleteBatchTask.enqueue(WaveTables.WAVE_TABLE, items, null);
    }
    
    /**
     * Ignores author and sender kind, so it drops every cached wave whose id is above waveId.
     */
    public static void deleteWavesAfterId(String waveId) {
        List<DeleteItem> items = new ArrayList<DeleteBatchTask.DeleteItem>();
        String where = WaveColumns.WAVE_ID + ">" + waveId;
        items.add(new DeleteItem(where, null));
        DeleteBatchTask.enqueue(WaveTables.WAVE_TABLE, items, null);
    }
    
    /**
     * Uses the last abstract's id as the edge and deletes every cached wave below it. A null or
     * empty list deletes nothing.
     */
    public static void deleteWavesBeforeId(List<PBWaveAbstract> resultAbstracts) {
    	if (!CollectionUtils.isEmpty(resultAbstracts)) {
    		String lastWaveId = String.valueOf(resultAbstracts.get(resultAbstracts.size() - 1).getWaveId());
    		List<DeleteItem> items = new ArrayList<DeleteBatchTask.DeleteItem>();
    		String where = WaveColumns.WAVE_ID + "<" + lastWaveId;
    		items.add(new DeleteItem(where, null));
    		DeleteBatchTask.enqueue(WaveTables.WAVE_TABLE, items, null);
		} 
	}
    
    /**
     * Expects the abstracts ordered from the largest id to the smallest, because candidates lie
     * strictly between the last and the first id. Example: abstracts [50, 40, 30] with no ids
     * given select the cached waves 31 to 49 except 40, and queue their deletion.
     */
    private static void deleteMissingWaves(List<PBWaveAbstract> abstracts, Long waveAuthorId, Long systemId, List<Uri> urisToNotify) {
        if (!CollectionUtils.isEmpty(abstracts)) {
            String firstWaveID = String.valueOf(abstracts.get(0).getWaveId());
            String lastWaveID = String.valueOf(abstracts.get(abstracts.size() - 1).getWaveId());

            // cached waves between the last and the first id of the response
            String fromWhere;
            // fromWhere is chosen by systemId first, then by waveAuthorId.
            if (systemId != null) {
                // When systemId is set, the author id is compared with systemId and only
                // system-sent waves qualify. waveAuthorId is then ignored.
                fromWhere = "(SELECT " + WaveColumns.WAVE_ID + " FROM " + WaveTables.WAVE_TABLE + " WHERE "
                        + WaveColumns.WAVE_ID + ">" + lastWaveID + " AND " + WaveColumns.WAVE_ID + "<" + firstWaveID + " AND "
                        + WaveColumns.AUTHOR_ID + "=" + systemId + " AND " + WaveColumns.IS_SENDED_BY_SYSTEM + "="
                        + DBWave.SENT_BY_SYSTEM + ")";
            } else if (waveAuthorId != null) {
                fromWhere = "(SELECT " + WaveColumns.WAVE_ID + " FROM " + WaveTables.WAVE_TABLE + " WHERE "
                        + WaveColumns.WAVE_ID + ">" + lastWaveID + " AND " + WaveColumns.WAVE_ID + "<" + firstWaveID + " AND "
                        + WaveColumns.AUTHOR_ID + "=" + waveAuthorId + " AND " + WaveColumns.IS_SENDED_BY_SYSTEM + "="
                        + DBWave.SENT_BY_USER + ")";
            } else {
                // When neither id is given, every cached wave in the range is a candidate,
                // whatever its author.
                fromWhere = "(SELECT " + WaveColumns.WAVE_ID + " FROM " + WaveTables.WAVE_TABLE + " WHERE "
                        + WaveColumns.WAVE_ID + ">" + lastWaveID + " AND " + WaveColumns.WAVE_ID + "<" + firstWaveID + ")";
            }
            String waveIDs = "";
            for (PBWaveAbstract abstract_ : abstracts) {
                if (TextUtils.isEmpty(waveIDs)) {
                    waveIDs = String.valueOf(abstract_.getWaveId());
                } else {
                    waveIDs = waveIDs + "," + String.valueOf(abstract_.getWaveId());
                }
            }
            String rawSQL = "SELECT " + WaveColumns.WAVE_ID + " FROM " + fromWhere + " WHERE " + WaveColumns.WAVE_ID
                    + " NOT IN (" + waveIDs + ")";
            Cursor cursor = AppContextHolder.getContentResolver().query(ChatUris.RAW_SQL_URI, null, rawSQL, null, null);
            List<DeleteItem> deleteItems = new ArrayList<DeleteBatchTask.DeleteItem>();
            while (cursor.moveToNext()) {
                long waveID = cursor.getLong(cursor.getColumnIndex(WaveColumns.WAVE_ID));
                String where = WaveColumns.WAVE_ID + "=" + String.valueOf(waveID);
                deleteItems.add(new DeleteItem(where, null));
            }
            cursor.close();
            // The batch is queued even when no row matched, in which case it has an empty item
            // list.
            DeleteBatchTask.enqueue(WaveTables.WAVE_TABLE, deleteItems, urisToNotify);
        }
    }
    
    /**
     * Queues one delete per id in a single batch. A null list or a null element throws.
     */
    public static void deleteWavesByIds(List<Long> waveIds, List<Uri> urisToNotify) {
        List<DeleteItem> items = new ArrayList<DeleteBatchTask.DeleteItem>();
        for (long id : waveIds) {
            String where = WaveColumns.WAVE_ID + "=" + id;
            items.add(new DeleteItem(where, null));
        }
        DeleteBatchTask.enqueue(WaveTables.WAVE_TABLE, items, urisToNotify);
    }
    
    /**
     * Rebuilds the abstract with the like id set to 0 and the like count lowered by one, then
     * writes all of its values back. waveId is unboxed for getWaveById, so it must not be null.
     */
    public static void clearYourLike(Long waveId, List<Uri> urisToNotify) {
        DBWave wave = getWaveById(waveId);
        if (wave != null) {
            if (wave.getWaveAbstract() != null) {
                Builder newAbstractBuilder = Circle.PBFetchWaveIdsResp.PBWaveAbstract.newBuilder(wave.getWaveAbstract());
                newAbstractBuilder.setYouLikeCommentId(0L);
                newAbstractBuilder.setLikeCommentCount(newAbstractBuilder.getLikeCommentCount() - 1);
                DBWave newWaveAbstract = new DBWave(null, newAbstractBuilder.build());
                updateRows(WaveTables.WAVE_TABLE, WaveColumns.WAVE_ID + "=" + wave.getWaveAbstract().getWaveId(), null, newWaveAbstract.toContentValues(), urisToNotify);
            }
        }
    }
    
    /**
     * Example: with a cached text count of 10, three ids in commentIds and topIds [9, 8, 7], the
     * result is a count of 7 and top ids [9, 8]. A null topIds keeps the old top list, and an
     * empty one clears it.
     */
    public static void updateTopComments(List<Long> commentIds, long waveId, List<Long> topIds, List<Uri> urisToNotify) {
        DBWave wave = getWaveById(waveId);
        if (wave != null) {
            if (wave.getWaveAbstract() != null) {
                Builder newAbstractBuilder = Circle.PBFetchWaveIdsResp.PBWaveAbstract.newBuilder(wave.getWaveAbstract());
                if (!CollectionUtils.isEmpty(commentIds)) {
                    // 总comment数量 = 现有comment数量 - 删去的comment数量
                    newAbstractBuilder.setTextCommentCount(newAbstractBuilder.getTextCommentCount() - commentIds.size());
                }
                if (topIds != null) {
                    newAbstractBuilder.clearTopTextCommentIds();
                    int topCount = 0;
                    for (long topId : topIds) {
                        // The loop stops after two ids, so the stored top list never holds more
                        // than two entries.
                        if (topCount == 2) {
                            break;
                        }
                        newAbstractBuilder.addTopTextCommentIds(topId);
                        topCount++;
                    }
                }
                DBWave newWaveAbstract = new DBWave(null, newAbstractBuilder.build());
                updateRows(WaveTables.WAVE_TABLE, WaveColumns.WAVE_ID + "=" + wave.getWaveAbstract().getWaveId(), null, newWaveAbstract.toContentValues(), urisToNotify);
            }
        }
    }
}
