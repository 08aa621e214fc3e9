/*
 * Keeps an index of message ids per conversation in _msg_id_history; each row holds the other
 * party, the id and a direction, 1 for ids from the in-list and 0 for the out-list. loadHistory
 * finds the local edge id on the shared executor and sends a command 19 request for the range
 * beyond it. accept routes the reply to onGetMsgHistoryRes, which stores the returned id lists.
 * MessageProcessor reads this index through loadHistoriesByIds and deletes from it when history is
 * cleared.
 */
package com.solvinia.chat.processor;

import android.content.ContentValues;
import android.database.Cursor;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.db.BeanDao;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.android.util.Logger;
import com.solvinia.android.util.concurrent.ThreadPoolManager;
import com.solvinia.android.websocket.callback.ResponseCallback;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.chat.GetMsgHistoryReq;
import com.solvinia.chat.bean.chat.GetMsgHistoryRes;
import com.solvinia.chat.bean.chat.MsgContact;
import com.solvinia.chat.bean.chat.MsgHistory;
import com.solvinia.chat.provider.ChatUris;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public class MsgHistoryProcessor extends BeanDao<MsgHistory> {

    private static final String TAG = MsgHistoryProcessor.class.getSimpleName();
    private static final boolean DEBUG = true;

    @Override
    public void writeBatch(byte action, MsgHistory item, Collection<MsgHistory> items) {

        AppContextHolder.getContentResolver().notifyChange(ChatUris.MESSAGES_HISTORY_URI, null);
    }

    @Override
    public String getTableName() {
        return "_msg_id_history";
    }

    /**
     * Returns null when the other contactor is missing, because the _other_id/_other_type key
     * could not be filled.
     */
    @Override
    public ContentValues toContentValues(MsgHistory msg) {

        ContentValues contentValues = null;
        if(msg.getOtherContactor() != null) {
            contentValues = new ContentValues();
            contentValues.put("_other_id", msg.getOtherContactor().getId());
            contentValues.put("_other_type", msg.getOtherContactor().getContactorType());
            contentValues.put("_id", msg.getMessageId());
            contentValues.put("_direction", msg.getDirection());
        }

        return contentValues;
    }

    /**
     * Returns the largest stored id for the contact when loadDir is LOAD_FUTURE and the smallest
     * otherwise, or 0 when the contact has no rows. The LIMIT is appended inside the sort-order
     * argument.
     */
    private long queryEdgeMessageId(MsgContact otherContact, LoadDir loadDir) {
        long result = 0;

        long id = otherContact.getId();
        int type = otherContact.getContactorType();
        Cursor cursor = AppContextHolder.getContentResolver().query(ChatUris.MESSAGE_IDS_HISTORY_URI, new String[] {"_id"}, 
                "_other_id = ? AND _other_type = ?",
                new String[] {String.valueOf(id), String.valueOf(type)}, "_id" + (loadDir == LoadDir.LOAD_FUTURE ? " DESC LIMIT 1" : " ASC LIMIT 1"));
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                result = cursor.getLong(0);
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Builds an id-to-history map from a single IN query. Ids missing from the table are missing
     * from the map, and when two rows share an id the one read last wins. The caller must pass a
     * non-empty list, which MessageProcessor checks before calling.
     */
    public Map<Long, MsgHistory> loadHistoriesByIds(List<Long> ids) {
        Map<Long, MsgHistory> idHistoryMap = new HashMap<Long, MsgHistory>();

        final String [] idsString = new String [ids.size()];
        CollectionUtils.toStringList(ids).toArray(idsString);
        
        Cursor cursor = AppContextHolder.getContentResolver().query(ChatUris.MESSAGE_IDS_HISTORY_URI, null, "_id in (" + makePlaceholders(ids.size()) + ")", idsString, null);
        if(cursor != null) {
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                MsgHistory history = (MsgHistory) new MsgHistory().readFromCursor(cursor);
                if(history != null) {
                    idHistoryMap.put(history.getMessageId(), history);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        return idHistoryMap;
    }

    /**
     * Picks the request range from the local edge id. With local ids 100 to 150, LOAD_FUTURE asks
     * for (150, Long.MAX_VALUE) and any other direction asks for (0, 100). With no local rows the
     * edge is 0, giving (0, Long.MAX_VALUE) or (0, 0). The returned Future completes once the
     * runnable has handed the request to send, not when the reply arrives.
     */
    public Future<?> loadHistory(final MsgContact contact, final LoadDir dir, final int size, final ResponseCallback callback) {
        Runnable command = new Runnable() {
            @Override
            public void run() {
                long id = ProcessorRegistry.getOrCreateProcessor(MsgHistoryProcessor.class).queryEdgeMessageId(contact, dir);
                if(dir == LoadDir.LOAD_FUTURE) {
                    ProcessorRegistry.getOrCreateProcessor(MsgHistoryProcessor.class).requestMessageHistory(contact, id, Long.MAX_VALUE, size, callback);
                } else {
                    ProcessorRegistry.getOrCreateProcessor(MsgHistoryProcessor.class).requestMessageHistory(contact, 0, id, size, callback);
                }
            }
        };
        
        return ThreadPoolManager.getExecutor().submit(command);
        
    }
    
    //Message History range from min_id to max_id
    public Future<?> loadHistory(final MsgContact contact, final LoadDir dir, final int size, final ResponseCallback callback, final long minId, final long maxId) {
        Runnable command = new Runnable() {
            @Override
            public void run() {
                if(dir == LoadDir.LOAD_FUTURE) {
                    ProcessorRegistry.getOrCreateProcessor(MsgHistoryProcessor.class).requestMessageHistory(contact, minId, maxId, size, callback);
                } else {
                    ProcessorRegistry.getOrCreateProcessor(MsgHistoryProcessor.class).requestMessageHistory(contact, minId, maxId, size, callback);
                }
            }
        };
        
        return ThreadPoolManager.getExecutor().submit(command);
        
    }
    
    /**
     * Sends command 19 with the session user id, the contact, the count and both id bounds; the
     * reply is handled by accept.
     */
    private void requestMessageHistory(MsgContact msgContact, long localMinId, long localMaxId, int size, ResponseCallback callback) {
        if(DEBUG) {
            Logger.debug(TAG, "getMessageHistory, id: " + msgContact.getId() + ", type:" + msgContact.getContactorType() + ", min:" + localMinId + ", max:" + localMaxId + ", size:" + size);
        }

        GetMsgHistoryReq getMsgHistoryReq = new GetMsgHistoryReq();
        getMsgHistoryReq.setUserId(UserSession.getInstance().getUserId());
        getMsgHistoryReq.setMsgContact(msgContact);
        getMsgHistoryReq.setMsgCount(size);
        getMsgHistoryReq.setLocalMinMsgId(localMinId);
        getMsgHistoryReq.setLocalMaxMsgId(localMaxId);
        send((byte) 19, getMsgHistoryReq, callback);
    }

    /**
     * Before new rows are stored, the contact's whole local index is deleted when the request was
     * not a loadPre request and the server's all flag is exactly FALSE; a null flag keeps existing
     * rows. Example: in-ids [7, 8] and out-ids [9] give three rows with directions 1, 1 and 0, all
     * tied to the response's contact.
     */
    private GetMsgHistoryRes onGetMsgHistoryRes(Message2 packet) {

        GetMsgHistoryRes getMsgHistoryRes = JsonUtil.fromJson(packet.getData(), GetMsgHistoryRes.class);
        if(getMsgHistoryRes != null) {
            GetMsgHistoryReq getMsgHistoryReq = (GetMsgHistoryReq) packet.getExtra();
            if(getMsgHistoryReq != null && !getMsgHistoryReq.isLoadPre()) {
                if(Boolean.FALSE.equals(getMsgHistoryRes.getAll())) {
                    if(getMsgHistoryReq.getMsgContact() != null) {
                        MsgContact contactor = getMsgHistoryReq.getMsgContact();
                        Logger.info(TAG, "clear message history, otherId:" + contactor.getId() + ", other type:" + contactor.getContactorType());
                        // The delete uses the request's contact, while the new rows use the
                        // contact from the response.
                        deleteWhere("_other_id = ? AND _other_type = ?", 
                                new String[] {String.valueOf(contactor.getId()), String.valueOf(contactor.getContactorType())});
                    } else {
                        Logger.info(TAG, "skip clear message history");
                    }
                }
            }
            List<MsgHistory> msgHistoryList = new ArrayList<MsgHistory>();
            if(getMsgHistoryRes.getInMsgIdList() != null) {
            	
                for(Long inMsgId : getMsgHistoryRes.getInMsgIdList()) {
                    MsgHistory msgHistory = new MsgHistory();
                    msgHistory.setDirection(1);
                    msgHistory.setMessageId(inMsgId);
                    msgHistory.setOtherContactor(getMsgHistoryRes.getMsgContact());
                    msgHistoryList.add(msgHistory);
                }
            }

            if(getMsgHistoryRes.getOutMsgIdList() != null) {
                for(Long outMsgId : getMsgHistoryRes.getOutMsgIdList()) {
                    MsgHistory msgHistory = new MsgHistory();
                    msgHistory.setDirection(0);
                    msgHistory.setMessageId(outMsgId);
                    msgHistory.setOtherContactor(getMsgHistoryRes.getMsgContact());
                    msgHistoryList.add(msgHistory);
                }
            }

            if(!msgHistoryList.isEmpty()) {
                saveAll(packet.getCmd(), msgHistoryList);
            }
        }

        return getMsgHistoryRes;
    }

    @Override
    public boolean accept(byte flag, Message2 packet) throws Exception {
        switch(flag) {
        case 19:
            onGetMsgHistoryRes(packet);
            break;
        }

        return super.accept(flag, packet);
    }
    
}
