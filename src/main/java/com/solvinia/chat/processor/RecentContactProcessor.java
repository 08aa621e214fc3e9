/*
 * Stores one row per recent conversation in _recent_contacts, built from its last message through
 * MessageProcessor.buildContentValues plus an unread count. syncRecentContacts runs
 * RecentContactSyncTask on the shared executor, which reads the largest stored _id and sends a
 * command 18 request starting from it. accept routes the reply to onGetRecentContacts, which saves
 * the contacts and then their last messages through MessageProcessor. syncFuture makes a new sync
 * wait until the previous one has finished, and MessageProcessor requests a sync after each pushed
 * message.
 */
package com.solvinia.chat.processor;

import android.content.ContentValues;
import android.database.Cursor;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.db.BeanDao;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.android.util.Logger;
import com.solvinia.android.util.concurrent.ThreadPoolManager;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.chat.GetRecentContactReq;
import com.solvinia.chat.bean.chat.GetRecentContactRes;
import com.solvinia.chat.bean.chat.Message;
import com.solvinia.chat.bean.chat.MsgContact;
import com.solvinia.chat.bean.chat.RecentContact;
import com.solvinia.chat.provider.ChatUris;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Future;

public class RecentContactProcessor extends BeanDao<RecentContact> {

    private static final String TAG = RecentContactProcessor.class.getSimpleName();
    private static final boolean DEBUG = true;
    
    /**
     * Future of the most recently submitted sync task; null until the first sync.
     */
    private Future<?> syncFuture;

    @Override
    public void writeBatch(byte action, RecentContact item, Collection<RecentContact> items) {

        AppContextHolder.getContentResolver().notifyChange(ChatUris.RECENT_CONTACTS_URI, null);
        AppContextHolder.getContentResolver().notifyChange(ChatUris.CONVERSATIONS_URI, null);
    }
    
    @Override
    public String getTableName() {
        return "_recent_contacts";
    }
    
    /**
     * A row reuses the message's columns, so its _id is the last message's id; _target_id and
     * _direction are rewritten from the message and _unread_count is added. When
     * buildContentValues returns null (message id 0 or an unparsed group change), no values are
     * built.
     */
    @Override
    public ContentValues toContentValues(RecentContact bean) {
        Message message = bean.getLastMsg();
        ContentValues result = null;
        if(message != null) {
            MessageProcessor messageProcessor = ProcessorRegistry.getOrCreateProcessor(MessageProcessor.class);
            result = messageProcessor.buildContentValues(message, bean);
            MsgContact msgContact = message.geTargetMessageContact();
            if(result != null && msgContact != null) {
                result.put("_target_id", msgContact.getId());
                result.put("_direction", message.getDirection());
                result.put("_unread_count", bean.getUnreadCount());
            }
        } else {
            result = new ContentValues();
            result.put("_unread_count", bean.getUnreadCount());
        }
        return result;
    }
    
    /**
     * Largest stored _id, that is the largest last-message id, or 0 for an empty table; the sync
     * request sends it as lastMsgId.
     */
    private long queryLastMessageId() {
        long result = 0;
        Cursor cursor = AppContextHolder.getContentResolver().query(ChatUris.RECENT_CONTACTS_URI, new String[] {"_id"}, null, null, "_id DESC Limit 1 ");
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                result = cursor.getLong(0);
            }
            cursor.close();
        }
        
        return result;
    }
    

    /**
     * This does not delete rows. The bean has no last message, so only _unread_count = 0 is
     * written to matching rows. clearAllUnread does the same across all rows.
     */
    public void clearUnreadByTarget(long targetId, int targetType) {
        RecentContact nullContact = new RecentContact();
        nullContact.setUnreadCount(0);
        update(nullContact, "_target_id=? AND _chat_type=?", 
                new String[] {String.valueOf(targetId), String.valueOf(targetType)});
        
    }

    public void clearAllUnread() {
        RecentContact nullContact = new RecentContact();
        nullContact.setUnreadCount(0);
        update(nullContact, null, null);
    }
    
    /**
     * A call made while the previous task is still running is dropped, not queued, so a burst of
     * pushes leads to fewer requests.
     */
    public void syncRecentContacts() {
        if(syncFuture == null || syncFuture.isDone()) {
            syncFuture = ThreadPoolManager.getExecutor().submit(new RecentContactSyncTask());
        } else {
            Logger.debug(TAG, "skip, Pre sync task hasn't done");
        }
    }
    
    private void requestRecentContacts(long lastMessageId) {
        if(DEBUG) {
            Logger.debug(TAG, "getRecentContact, last message Id:" + lastMessageId);
        }
        GetRecentContactReq getRecentContactReq = new GetRecentContactReq();
        getRecentContactReq.setLastMsgId(lastMessageId);
        getRecentContactReq.setSize(GetRecentContactReq.LOAD_RECENT_CONTACT_SIZE);
        getRecentContactReq.setUserId(UserSession.getInstance().getUserId());
        send((byte) 18, getRecentContactReq, this);
    }
    

    /**
     * Matches the _to column that buildContentValues copies from the last message; deleteByAuthor
     * matches _author_id in the same way.
     */
    public synchronized void deleteByRecipient(long recipient) {
        deleteWhere("_to =? ", new String[] { String.valueOf(recipient)});
    }

    public synchronized void deleteByAuthor(long author) {
        deleteWhere("_author_id =? ", new String[] { String.valueOf(author)});
    }

    /**
     * Contacts are saved first, then their last messages are saved to the message table under the
     * same command; null contacts are skipped.
     */
    private GetRecentContactRes onGetRecentContacts(Message2 packet) {

        GetRecentContactRes getRecentContactRes = JsonUtil.fromJson(packet.getData(), GetRecentContactRes.class);
        if(getRecentContactRes != null) {
            if(getRecentContactRes.getRecContactList() != null) {
                List<RecentContact> recentContactList = getRecentContactRes.getRecContactList();
                saveAll(packet.getCmd(), recentContactList);

                List<Message> messageList = new ArrayList<Message>();
                for(RecentContact recentContact: recentContactList) {
                    if(recentContact != null) {
                        messageList.add(recentContact.getLastMsg());
                    }
                }
                if(!messageList.isEmpty()) {
                    MessageProcessor messageProcessor = ProcessorRegistry.getOrCreateProcessor(MessageProcessor.class);
                    messageProcessor.saveAll(packet.getCmd(), messageList);
                }
            }
        }

        return getRecentContactRes;
    }
    
    @Override
    public boolean accept(byte flag, Message2 packet) throws Exception {
        switch(flag) {
        case 18:
            onGetRecentContacts(packet);
            break;
        }
        return super.accept(flag, packet);
    }
    
    /**
     * Static, so it holds no processor reference; it fetches the registered instance for both the
     * query and the request.
     */
    private static class RecentContactSyncTask implements Runnable {

        @Override
        public void run() {
            long lastMessageId = ProcessorRegistry.getOrCreateProcessor(RecentContactProcessor.class).queryLastMessageId();
            ProcessorRegistry.getOrCreateProcessor(RecentContactProcessor.class).requestRecentContacts(lastMessageId);
        }
        
    }
    

}
