/*
 * Stores chat messages in the _messages table and exchanges message commands with the server
 * through the inherited send methods. Replies come back through accept, which routes command 16,
 * 20 and 21 packets to handlers that update this table and, for removals, the history and
 * recent-contact tables. Pushed messages arrive in onPacket, where they are saved, a
 * recent-contact sync is requested and registered listeners are called. buildContentValues maps a
 * Message to a row and is also used by RecentContactProcessor, so when it returns null neither a
 * message row nor a recent-contact row is built. The sender and recipient of fetched message
 * bodies are taken from MsgHistoryProcessor's id index.
 */
package com.solvinia.chat.processor;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solvinia.android.bean.auth.ServerBean;
import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.db.BeanDao;
import com.solvinia.android.db.PushHandler;
import com.solvinia.android.serial.ProtoSerializer;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.android.util.Logger;
import com.solvinia.android.util.concurrent.ThreadPoolManager;
import com.solvinia.android.websocket.callback.ResponseCallback;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.chat.GetMsgBodyReq;
import com.solvinia.chat.bean.chat.GetMsgBodyRes;
import com.solvinia.chat.bean.chat.Message;
import com.solvinia.chat.bean.chat.MsgBody;
import com.solvinia.chat.bean.chat.MsgContact;
import com.solvinia.chat.bean.chat.MsgHistory;
import com.solvinia.chat.bean.chat.MsgItem;
import com.solvinia.chat.bean.chat.RecentContact;
import com.solvinia.chat.bean.chat.RemoveHistoryReq;
import com.solvinia.chat.bean.chat.RemoveHistoryRes;
import com.solvinia.chat.bean.chat.SendMsgRes;
import com.solvinia.chat.bean.group.GroupChangedMessage;
import com.solvinia.chat.processor.names.MessageNameUpdater;
import com.solvinia.chat.provider.ChatUris;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class MessageProcessor extends BeanDao<Message> implements PushHandler {

    private static final String TAG = MessageProcessor.class.getSimpleName();
    /**
     * DEBUG is a constant true, so the stack trace and skip log in saveBean are always produced.
     */
    private static final boolean DEBUG = true;
    
    /**
     * Callbacks called from notifyListeners for each pushed packet; addListener keeps entries
     * distinct by equals.
     */
    private List<Callback> listeners = new ArrayList<PushHandler.Callback>();
    
    /**
     * Ignores all three arguments; every call, whatever the action, notifies observers registered
     * on the instant-messages and conversations URIs.
     */
    @Override
    public void writeBatch(byte action, Message item, Collection<Message> items) {

        AppContextHolder.getContentResolver().notifyChange(ChatUris.MESSAGES_INSTANT_URI, null);
        AppContextHolder.getContentResolver().notifyChange(ChatUris.CONVERSATIONS_URI, null);
    }

    @Override
    public String getTableName() {
        return "_messages";
    }

    @Override
    public ContentValues toContentValues(Message bean) {
        return this.buildContentValues(bean, null);
    }
    
    /**
     * Inserts one row with insertOrThrow and returns its row id. It returns -1 when
     * buildContentValues declined the message (null values) or the insert raised SQLException;
     * both cases are only logged and never propagated.
     */
    @Override
    public long saveBean(Message message, SQLiteDatabase db) {
    	
    	long result = -1;
    	try {
            ContentValues contentValues = toContentValues(message);
            if(contentValues == null) {
                if(DEBUG) {
                    new IllegalStateException("skip:" + message.toString()).printStackTrace();
                }
            } else {
                result = db.insertOrThrow(getTableName(), null, contentValues);
            }
    	} catch(SQLException e) {
    		if(DEBUG) {
    			Logger.info(TAG, "SKIP:" + message.toString());
    		}
    	}
    	
    	return result;
    }
    

    /**
     * Returns null when the message id is 0 or when any item is an unparsed type-7 group-change
     * item; otherwise it returns a row with _id and whichever optional columns are present. The
     * contact is used only to build the MessageNameUpdater task, and toContentValues passes null
     * for it. Example: for id 5 with items [parsed text, unparsed type 7], the loop reaches the
     * second item, submits the updater if its data decodes, and returns null.
     */
    public ContentValues buildContentValues(Message msg, RecentContact contact) {

        ContentValues contentValues = null;
        if(msg.getId() != 0) {
            List<MsgItem> msgItemList = msg.getMsgFragList();
            if(msgItemList != null) {
                // An unparsed group-change item is handed to a background task instead of being stored
                for(MsgItem item: msgItemList) {
                    if(!item.isParsed() && item.getItemType() == 7) {
                        GroupChangedMessage groupMsg = JsonUtil.fromJson(item.getData(), GroupChangedMessage.class);
                        if(groupMsg != null) {
                            ThreadPoolManager.getExecutor().submit(new MessageNameUpdater(contact, msg, groupMsg));
                            return null;
                        }
                        // If the item data does not decode to a GroupChangedMessage, the message
                        // is still skipped, only without a background task.
                        return null;
                    }
                }
            }

            contentValues = new ContentValues();
            contentValues.put("_id", msg.getId());

            // The target contact fills the conversation key pair _target_id/_chat_type, which the
            // per-contact deletes in onRemoveHistoryRes match on.
            MsgContact targetMsgContact = msg.geTargetMessageContact();
            if(targetMsgContact != null) {
                contentValues.put("_target_id", targetMsgContact.getId());
                contentValues.put("_chat_type", targetMsgContact.getContactorType());
            }

            if(msg.getFromContactor() != null) {
                contentValues.put("_from", msg.getFromContactor().getId());
            }

            if(msg.getToContactor() != null) {
                contentValues.put("_to", msg.getToContactor().getId());
            }

            // A zero author id, terminal or stamp counts as absent, and that column is left out
            // instead of being stored as 0.
            MsgContact msgContactor = msg.getAuthor();
            if(msgContactor != null) {
                if(msgContactor.getId() != 0) {
                    contentValues.put("_author_id", msgContactor.getId());
                }
            }

            if(msg.getAuthorTerminal() != 0) {
                contentValues.put("_author_terminal", msg.getAuthorTerminal());
            }

            if(msg.getStamp() != 0) {
                contentValues.put("_stamp", msg.getStamp());
            }

            // The item list is stored as one encoded MsgBody in _message_buf; with no item list,
            // neither _message_buf nor _direction is written.
            if(msgItemList != null) {
                MsgBody msgBody = new MsgBody();
                msgBody.setMsgItemList(msgItemList);
                String jsonMsgBody = ProtoSerializer.toEncodedString(msgBody);
                contentValues.put("_message_buf", jsonMsgBody);
                
                // A message whose first item has type 7 is stored with direction 0 whatever
                // msg.getDirection() says; the earlier loop skipped only unparsed ones, so this
                // applies to parsed type-7 items.
                if(msgItemList.size() > 0 && msgItemList.get(0).getItemType() == 7) {
                	contentValues.put("_direction", 0);
                } else {
                	contentValues.put("_direction", msg.getDirection());
                }
            }

        }

        return contentValues;

    }

    /**
     * Passes the item to the inherited update with a where clause on its own _id, then dispatches
     * it unless silence is set.
     */
    public void removeMessage(Message item, boolean silence) {

        update(item, "_id=?", new String[] {String.valueOf(item.getId())});
        if(!silence) {
            dispatchMessage(item);
        }
    }
    
    /**
     * silence suppresses only the command 16 dispatch; the local save happens either way.
     */
    public void updateMessage(Message item, boolean silence) {
        save(item);
        if(!silence) {
            dispatchMessage(item);
        }
    }
    
    /**
     * Sends the message as command 16 with this processor as the callback, while sendMessage uses
     * the same command with the caller's callback.
     */
    public void dispatchMessage(Message item) {
        send((byte) 16, item, this);
    }

    public void sendMessage(final Message item, ResponseCallback callback) {
        send((byte) 16, item, callback);
    }
    
    /**
     * A null or empty id list sends nothing, so the callback is never invoked.
     */
    public void getMessageBodies(List<Long> msgList, ResponseCallback callback) {

        if(msgList != null && !msgList.isEmpty()) {
            Logger.debug(TAG, "getMessageBodies:" + msgList);
            GetMsgBodyReq getMsgBodyReq = new GetMsgBodyReq();
            getMsgBodyReq.setMsgIdList(msgList);
            send((byte) 20, getMsgBodyReq, callback);
        }
    }
    
    public void getMessageBodiesWithFlag(List<Long> msgList, ResponseCallback callback) {

        if(msgList != null && !msgList.isEmpty()) {
            Logger.debug(TAG, "getMessageBodies:" + msgList);
            GetMsgBodyReq getMsgBodyReq = new GetMsgBodyReq();
            getMsgBodyReq.setMsgIdList(msgList);
            // Same request as getMessageBodies, plus the extra byte 1 passed to sendFrame.
            sendFrame((byte) 20, (byte) 1, getMsgBodyReq, callback);
        }
    }

   
    /**
     * A null msgIdList asks for whole conversations to be cleared. onRemoveHistoryRes reads this
     * request back from the packet and, on code 0, clears by contact, or clears every table when
     * msgContact is also null.
     */
    public void clearChatHistory(MsgContact msgContact, List<Long> msgIdList, ResponseCallback callback) {
        RemoveHistoryReq removeHistoryReq = new RemoveHistoryReq();
        removeHistoryReq.setUserId(UserSession.getInstance().getUserId());
        removeHistoryReq.setMsgIdList(msgIdList);
        removeHistoryReq.setContactor(msgContact);
        send((byte) 21, removeHistoryReq, callback);
    }
    
    public void removeMessageById(long messageId) {
    	deleteWhere("_id=?", new String[] { String.valueOf(messageId)});
    }

    /**
     * Sets sender and recipient on each returned message from the stored history, then saves the
     * list. Example with user id 42: a message authored by 42 whose history row names contact X
     * gets from = self, to = X; a message authored by anyone else gets from = X, to = self.
     * Messages without a history row keep the contacts the server sent.
     */
    private GetMsgBodyRes onGetMsgBodiesRes(Message2 packet) {

        GetMsgBodyRes getMsgBodyRes = JsonUtil.fromJson(packet.getData(), GetMsgBodyRes.class);
        if(getMsgBodyRes != null) {

            if(getMsgBodyRes.getMsgList() != null) {

                List<Long> ids = new ArrayList<Long>();
                for(Message msg: getMsgBodyRes.getMsgList()) {
                    ids.add(msg.getId());
                }

                // Contactor type 1 with the session user id stands for the current user in the
                // from/to fields.
                MsgContact myMsgContact = new MsgContact();
                myMsgContact.setContactorType(1);
                myMsgContact.setId(UserSession.getInstance().getUserId());

                // The non-empty check keeps loadHistoriesByIds from building an IN list with no
                // placeholders and skips saving an empty response.
                if(!ids.isEmpty()) {
                    MsgHistoryProcessor msgHistoryProcessor = ProcessorRegistry.getOrCreateProcessor(MsgHistoryProcessor.class);
                    Map<Long, MsgHistory> idHistoryMap = msgHistoryProcessor.loadHistoriesByIds(ids);
                    for(Message msg: getMsgBodyRes.getMsgList()) {
                        MsgHistory msgHistory = idHistoryMap.get(msg.getId());
                        if(msgHistory != null) {
                            if(msg.getAuthor() != null && msg.getAuthor().getId() == UserSession.getInstance().getUserId()) {
                                msg.setFromContactor(myMsgContact);
                                msg.setToContactor(msgHistory.getOtherContactor());
                            } else {
                                msg.setFromContactor(msgHistory.getOtherContactor());
                                msg.setToContactor(myMsgContact);
                            }
                        }
                    }
                    
                    saveAll(packet.getCmd(), getMsgBodyRes.getMsgList());
                }
            }
        }

        return getMsgBodyRes;
    }

    /**
     * Replaces the locally assigned id with the server's: the where clause matches originalId, and
     * the bean carries only msgId as its id.
     */
    private SendMsgRes onSendMsgRes(Message2 packet) {

        SendMsgRes sendMsgRes = JsonUtil.fromJson(packet.getData(), SendMsgRes.class);
        if(sendMsgRes != null) {
            Message message = new Message();
            message.setId(sendMsgRes.getMsgId());
            update(message, "_id=?", new String[] {String.valueOf(sendMsgRes.getOriginalId())});
        }
        
        return sendMsgRes;
    }
    
    private RemoveHistoryRes onRemoveHistoryRes(Message2 packet) {
        RemoveHistoryRes removeHistoryRes = JsonUtil.fromJson(packet.getData(), RemoveHistoryRes.class);
        // Nothing is deleted unless the response code is 0. The scope comes from the request
        // stored in packet.getExtra(), not from the response.
        if(removeHistoryRes != null && removeHistoryRes.getCode() == 0) {
            
            RemoveHistoryReq removeHistoryReq = (RemoveHistoryReq) packet.getExtra();
            if(removeHistoryReq != null) {
                List<Long> ids = removeHistoryReq.getMsgIdList();
                if(ids == null) {
                    if(removeHistoryReq.getContactor() == null) {
                        // With neither ids nor a contact, the clause 1=1 removes every row of
                        // recent contacts, id history and messages.
                        ProcessorRegistry.getOrCreateProcessor(RecentContactProcessor.class).deleteWhere("1=1", null);

                        ProcessorRegistry.getOrCreateProcessor(MsgHistoryProcessor.class).deleteWhere("1=1", null);
                        
                        deleteWhere("1=1", null);
                    } else {
                        // Per-contact clearing matches the same id/type pair under each table's
                        // column names: _target_id/_chat_type for recent contacts and messages,
                        // _other_id/_other_type for history.
                        ProcessorRegistry.getOrCreateProcessor(RecentContactProcessor.class).deleteWhere("_target_id=? AND _chat_type=?", 
                                new String[] {String.valueOf(removeHistoryReq.getContactor().getId()), String.valueOf(removeHistoryReq.getContactor().getContactorType())});
                        
                        ProcessorRegistry.getOrCreateProcessor(MsgHistoryProcessor.class).deleteWhere("_other_id=? AND _other_type=?", 
                                new String[] {String.valueOf(removeHistoryReq.getContactor().getId()), String.valueOf(removeHistoryReq.getContactor().getContactorType())});
                        
                        deleteWhere("_target_id=? AND _chat_type=?", 
                                new String[] {String.valueOf(removeHistoryReq.getContactor().getId()), String.valueOf(removeHistoryReq.getContactor().getContactorType())});
                    }
                } else {
                    // Listed ids are removed from history and messages only, and the
                    // recent-contact row stays. Example: ids [3, 9] give two string arguments and
                    // two placeholders in the IN list.
                    final String[] idsString = new String[ids.size()];
                    CollectionUtils.toStringList(ids).toArray(idsString);
                    
                    ProcessorRegistry.getOrCreateProcessor(MsgHistoryProcessor.class).deleteWhere("_id IN (" + makePlaceholders(ids.size()) + ")", idsString);
                    
                    deleteWhere("_id IN (" + makePlaceholders(ids.size()) + ")", idsString);
                }
            } else {
                Logger.warn(TAG, "no request Data for remove history");
            }
        }
        
        return removeHistoryRes;
        
    }

    
    /**
     * A push that does not decode to a Message is dropped without saving or logging.
     */
    private void onMessagePush(Message2 message2) {
        Message message = JsonUtil.fromJson(message2.getData(), Message.class);
        if(message != null) {
            save(message);
        }
    }

    /**
     * Runs the handler for the command first, then returns whatever the inherited accept returns;
     * the handlers' return values are not used.
     */
    @Override
    public boolean accept(byte cmd, Message2 packet) throws Exception {
        switch(cmd) {
        case 16:
            onSendMsgRes(packet);
            break;
        case 20:
            onGetMsgBodiesRes(packet);
            break;
        case 21:
            onRemoveHistoryRes(packet);
            break;
        }
        
        return super.accept(cmd, packet);
    }
    
    @Override
    public void onPacket(byte cmd, Message2 packet) throws Exception {
        switch(cmd) {
        case 16:
            onMessagePush(packet);
            ProcessorRegistry.getOrCreateProcessor(RecentContactProcessor.class).syncRecentContacts();
            notifyListeners(packet);
            break;
        }
    }

    private void notifyListeners(Message2 packet) {
        if(listeners != null) {
            for(Callback callback : listeners) {
                callback.onReceive(packet);
            }
        }
    }

    /**
     * Returns false and leaves the list unchanged when an equal callback is already registered.
     */
    public boolean addListener(Callback callback) {
        boolean add = false;
        if(!listeners.contains(callback)) {
            listeners.add(callback);
            add = true;
        }
        return add;
    }

    public void removeListener(Callback callback) {
        listeners.remove(callback);
    }
}
