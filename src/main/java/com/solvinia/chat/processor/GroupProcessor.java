/*
 * Keeps the local _groups table in step with the server and sends group create, delete and update
 * requests. startSync runs requestAllGroupIds on a pool thread. The server's id list is then
 * compared with the local rows: groups gone from the server are deleted, changes since the newest
 * local stamp are requested, and groups not yet stored are fetched. Fetched groups are saved and
 * their members requested through GroupMemberProcessor. Change lists pushed under code 89 or
 * returned for code 90 both go through processGroupChanges.
 */
package com.solvinia.chat.processor;

import android.content.ContentValues;
import android.database.Cursor;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.db.BeanDao;
import com.solvinia.android.db.PushHandler;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.android.util.Logger;
import com.solvinia.android.util.concurrent.ThreadPoolManager;
import com.solvinia.android.websocket.callback.ResponseCallback;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.chat.Message;
import com.solvinia.chat.bean.chat.RecentContact;
import com.solvinia.chat.bean.group.CreateGroupReq;
import com.solvinia.chat.bean.group.CreateGroupRes;
import com.solvinia.chat.bean.group.DeleteGroupReq;
import com.solvinia.chat.bean.group.GetAllGroupsReq;
import com.solvinia.chat.bean.group.GetAllGroupsRes;
import com.solvinia.chat.bean.group.GetGroupChangedReq;
import com.solvinia.chat.bean.group.GetGroupChangedRes;
import com.solvinia.chat.bean.group.GetGroupsReq;
import com.solvinia.chat.bean.group.GetGroupsRes;
import com.solvinia.chat.bean.group.Group;
import com.solvinia.chat.bean.group.GroupChangedNotification;
import com.solvinia.chat.bean.group.GroupRes;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.util.EmoticonMessages;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

public class GroupProcessor extends BeanDao<Group> implements PushHandler {
    
    private static final String TAG = GroupProcessor.class.getSimpleName();
    
    private static final boolean VERBOSE = true;
    
    @Override
    public void onPacket(byte type, Message2 packet) throws Exception {
        // Only push type 89 is handled; any other pushed type is ignored here.
        switch (type) {
            case 89:
                onGroupChangedNotification(packet);
                break;
        }
        
    }
    
    private GroupChangedNotification onGroupChangedNotification(Message2 packet) {
        GroupChangedNotification notifi = JsonUtil.fromJson(packet.getData(), GroupChangedNotification.class);
        if (notifi != null) {
            processGroupChanges(Collections.singletonList(notifi));
        }

        return notifi;
    }
    
    /**
     * Entries are collected into sets first and acted on afterwards, so each group or member is
     * handled once however often it is named. A user id of 0 marks a change to the group itself.
     * Example: entries (group 5, user 0, modified), (5, 9, added) and (6, 9, removed) lead to
     * requestGroups([5]), fetchGroupMembers([5]) and deleteMembers(6, [9]). If 9 is the current
     * user, group 6 and its data are deleted as well.
     */
    private void processGroupChanges(List<GroupChangedNotification> changedList) {
        Set<Long> modifiedGroupIds = new HashSet<Long>();
        Set<Long> removedGroupIds = new HashSet<Long>();
        Map<Long, Set<Long>> addModifiedMembers = new HashMap<Long, Set<Long>>();
        Map<Long, Set<Long>> remModifiedMembers = new HashMap<Long, Set<Long>>();
        for (GroupChangedNotification notifi : changedList) {
            boolean removeType = (notifi.getType() == GroupChangedNotification.GroupChangedType_Removed);
            if (notifi.getUserId() == 0) {
                // Group
                if (removeType) {
                    removedGroupIds.add(notifi.getGroupId());
                } else {
                    modifiedGroupIds.add(notifi.getGroupId());
                }
            } else {
                // Members
                Set<Long> removedMembers = remModifiedMembers.get(notifi.getGroupId());
                Set<Long> addedMembers = addModifiedMembers.get(notifi.getGroupId());
                if (removeType) {
                    if (removedMembers == null) {
                        removedMembers = new HashSet<Long>();
                        remModifiedMembers.put(notifi.getGroupId(), removedMembers);
                    }
                    removedMembers.add(notifi.getUserId());
                } else {
                    if (addedMembers == null) {
                        addedMembers = new HashSet<Long>();
                        addModifiedMembers.put(notifi.getGroupId(), addedMembers);
                    }
                    addedMembers.add(notifi.getUserId());
                }
            }
        }
        
        if (!modifiedGroupIds.isEmpty()) {
            requestGroups(new ArrayList<Long>(modifiedGroupIds));
        }
        
        if (!removedGroupIds.isEmpty()) {
            deleteGroups(new ArrayList<Long>(removedGroupIds));
            for (Long groupId : removedGroupIds) {
                removeGroupData(groupId);
            }
        }
        
        // Only the group ids are used, so each such group's full member list is fetched again
        // instead of adding just the named users.
        if (!addModifiedMembers.isEmpty()) {
            ProcessorRegistry.getOrCreateProcessor(GroupMemberProcessor.class).fetchGroupMembers(
                new ArrayList<Long>(addModifiedMembers.keySet()));
        }
        
        if (!remModifiedMembers.isEmpty()) {
            Iterator<Long> groupIds = remModifiedMembers.keySet().iterator();
            while (groupIds.hasNext()) {
                Long groupId = groupIds.next();
                List<Long> memberIds = new ArrayList<Long>(remModifiedMembers.get(groupId));
                if (memberIds != null) {
                    ProcessorRegistry.getOrCreateProcessor(GroupMemberProcessor.class).deleteMembers(groupId, memberIds);
                    // Losing the current user removes the group locally along with its recent
                    // contacts and message history.
                    if (memberIds.contains(UserSession.getInstance().getUserId())) {
                        deleteGroups(Collections.singletonList(groupId));
                        removeGroupData(groupId);
                    }
                }
            }
        }
    }

    // 删除群后删除群消息历史
    public void removeGroupData(Long groupId){

        //删除最近会话
        ProcessorRegistry.getOrCreateProcessor(RecentContactProcessor.class).deleteWhere("_target_id=? AND _chat_type=?",
            new String[] { String.valueOf(groupId), String.valueOf(2)});

        //删除聊天历史记录
        ProcessorRegistry.getOrCreateProcessor(MsgHistoryProcessor.class).deleteWhere("_other_id=? AND _other_type=?",
                new String[] { String.valueOf(groupId), String.valueOf(2)});

        // The group's own row is deleted last; unlike removeGroup, this method also clears the
        // group's message history.
        deleteWhere("_id=?", new String[]{String.valueOf(groupId)});
    }


    /**
     * Deletes rows in one statement, with one placeholder per id and the ids passed as strings in
     * the same order. Member rows and conversation data are left alone.
     */
    public void deleteGroups(List<Long> groupIds) {
        String[] strArgs = new String[groupIds.size()];
        CollectionUtils.toStringList(groupIds).toArray(strArgs);
        
        deleteWhere("_id in(" + makePlaceholders(groupIds.size()) + ")", strArgs);
    }
    
    /**
     * startSync checks this so that a new sync is not submitted while the previous one is still
     * pending.
     */
    private Future<?> syncFuture;
    
    /**
     * Being static, it holds no processor reference; it looks up the registered GroupProcessor
     * when it runs.
     */
    private static class GroupSyncTask implements Runnable {
        
        @Override
        public void run() {
            ProcessorRegistry.getOrCreateProcessor(GroupProcessor.class).requestAllGroupIds();
        }
    }
    
    public void startSync() {
        if (syncFuture == null || syncFuture.isDone()) {
            syncFuture = ThreadPoolManager.getExecutor().submit(new GroupSyncTask());
        } else {
            Logger.info(TAG, "skip, Pre sync task hasn't done");
        }
    }
    
    @Override
    public void writeBatch(byte code, Group first, Collection<Group> others) {
        // Observers of both the groups URI and the conversations URI are told of the change; no
        // rows are written here.
        AppContextHolder.getContentResolver().notifyChange(ChatUris.GROUPS_URI, null);
        // 更新聊天界面
        AppContextHolder.getContentResolver().notifyChange(ChatUris.CONVERSATIONS_URI, null);
    }
    
    @Override
    public String getTableName() {
        return "_groups";
    }
    
    @Override
    public ContentValues toContentValues(Group group) {
        ContentValues cv = null;
        // A group id of 0 yields null instead of values.
        if (group.getGroupId() != 0) {
            cv = new ContentValues();
            cv.put("_id", group.getGroupId());
            cv.put("_group_type", group.getType());
            cv.put("_group_name", group.getName());
            cv.put("_group_logo", group.getLogo());
            cv.put("_update_stamp", group.getUpdateStamp());
        }
        return cv;
    }
    
    /**
     * Fills localIds with every stored group id and returns the largest _update_stamp, or -1 when
     * there is no cursor or no rows. Example: rows (4, 100) and (7, 250) give localIds [4, 7] and
     * a result of 250.
     */
    private long collectLocalGroupIds(List<Long> remoteIds, List<Long> localIds) {
        Cursor c = AppContextHolder.getContentResolver().query(
        		ChatUris.GROUPS_URI,
            new String[] { "_id", "_update_stamp" },
            null,
            null,
            null);
        long lastTimeStamp = -1;
        long id;
        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                id = c.getLong(0);
                long stamp = c.getLong(1);
                localIds.add(id);
                if (lastTimeStamp < stamp) {
                    lastTimeStamp = stamp;
                }
                c.moveToNext();
            }
            c.close();
        }
        return lastTimeStamp;
    }
    
    public void createGroup(String groupName, List<Long> members, ResponseCallback callback) {
        CreateGroupReq req = new CreateGroupReq();
        req.setName(groupName);
        req.setMemberUidList(members);
        req.setOwnerUid(UserSession.getInstance().getUserId());
        // The owner is always the signed-in user and the type is fixed at 1.
        req.setType(1);
        send((byte) 80, req, callback);
    }
    
    public void deleteGroup(long groupId,
        ResponseCallback callback) {
        DeleteGroupReq req = new DeleteGroupReq();
        req.setGroupId(groupId);
        req.setUserId(UserSession.getInstance().getUserId());
        send((byte) 81, req, callback);
    }
    
    public void updateGroup(long groupId,
        String groupName,
        int groupType,
        ResponseCallback callback) {
        Group group = new Group();
        group.setGroupId(groupId);
        group.setName(groupName);
        group.setType(groupType);
        // The Group bean itself is the request body. The local row changes only after a reply with
        // code 0, when onUpdateGroupRes saves the packet's extra.
        send((byte) 82, group, callback);
    }
    
    private void requestAllGroupIds() {
        Logger.info(TAG, "getAllGroupIdList");
        // The processor is its own callback; the code 84 reply is handled by onGetAllGroupIds.
        send((byte) 84, new GetAllGroupsReq(UserSession.getInstance().getUserId()), this);
    }
    
    public void requestGroups(List<Long> groupIds) {
        Logger.info(TAG, "getGroups" + groupIds.toString());
        send((byte) 83, new GetGroupsReq(groupIds), this);
    }
    
    /**
     * Same request as requestGroups, but the reply goes to the caller's callback.
     */
    public void requestGroupsWithCallback(List<Long> groupIds, ResponseCallback callback) {
        Logger.info(TAG, "getGroups" + groupIds.toString());
        send((byte) 83, new GetGroupsReq(groupIds), callback);
    }
    
    private void requestChangedGroups(long lastTimeStamp, List<Long> localIds) {
        Logger.info(TAG, "getGroupsChanged" + localIds.toString() + ", time stamp:" + lastTimeStamp);
        GetGroupChangedReq req = new GetGroupChangedReq();
        req.setStamp(lastTimeStamp);
        req.setGroupIdList(localIds);
        send((byte) 90, req, this);
    }

    /**
     * When the server sends no ids, nothing happens and the local groups are kept. Example: remote
     * [1, 2, 3] and local [2, 4] with newest stamp 500. Changes since 500 are requested for [2,
     * 4], group 4 is deleted with its data, and [1, 3] are fetched. With no local rows the stamp
     * is -1, the compare step is skipped and every remote id is fetched.
     */
    private GetAllGroupsRes onGetAllGroupIds(Message2 packet) {
        GetAllGroupsRes res = JsonUtil.fromJson(packet.getData(), GetAllGroupsRes.class);
        if (res != null && res.getGroupIdList() != null && !res.getGroupIdList().isEmpty()) {
            List<Long> remoteIds = res.getGroupIdList();
            List<Long> localIds = new ArrayList<Long>();
            long lastTimeStamp = collectLocalGroupIds(remoteIds, localIds);
            if (lastTimeStamp != -1 && !localIds.isEmpty()) {
                // Find changed
                requestChangedGroups(lastTimeStamp, localIds);
                // Find removed
                List<Long> removedList = new ArrayList<Long>();
                removedList.addAll(localIds);
                removedList.removeAll(remoteIds);
                if (removedList.size() > 0) {
                    deleteGroups(removedList);
                    for (Long id : removedList) {
                        removeGroupData(id);
                    }
                }
                // exclude existed
                remoteIds.removeAll(localIds);
            }
            // Find new
            if (!remoteIds.isEmpty()) {
                requestGroups(remoteIds);
            }
        }
        return res;
    }
    
    private GetGroupsRes onGetGroups(Message2 packet) {
        GetGroupsRes res = JsonUtil.fromJson(packet.getData(), GetGroupsRes.class);
        if (res != null) {
            if (res.getGroupList() != null && !res.getGroupList().isEmpty()) {
                // Groups are saved first; members are then fetched for each returned group with a
                // non-zero id.
                saveAll(packet.getCmd(), res.getGroupList());
                List<Long> groupIds = new ArrayList<Long>();
                for (Group group : res.getGroupList()) {
                    if (group.getGroupId() != 0) {
                        groupIds.add(group.getGroupId());
                    }
                }
                if (!groupIds.isEmpty()) {
                	// 获取群成员的信息
                    ProcessorRegistry.getOrCreateProcessor(GroupMemberProcessor.class).fetchGroupMembers(
                        groupIds);
                }
            }
        }
        return res;
    }

    
    private GetGroupChangedRes onGetGroupChanged(Message2 packet) {
        GetGroupChangedRes res = JsonUtil.fromJson(packet.getData(), GetGroupChangedRes.class);
        // Uses the same batching path as pushed notifications, so changes found during sync and
        // changes pushed later are applied alike.
        if (res != null && res.getGroupChangedNotiList() != null) {
            processGroupChanges(res.getGroupChangedNotiList());
        }
        return res;
    }
    
    private GroupRes onDeleteGroupRes(Message2 packet) {
        GroupRes res = JsonUtil.fromJson(packet.getData(), GroupRes.class);
        if (res != null && res.getCode() == 0) {
            if (res.getGroupId() != 0) {
                removeGroup(res.getGroupId());
            }
        }
        return res;
    }
    
    private CreateGroupRes onCreateGroupRes(Message2 packet) {
        CreateGroupRes res = JsonUtil.fromJson(packet.getData(), CreateGroupRes.class);
        if (res != null && res.getCode() == 0) {
            // Saves a recent contact with no unread messages whose last message is the localized
            // welcome text for the new group with chat type 2. A conversation entry therefore
            // exists before any message is sent.
            if (res.getGroupId() != 0) {
                // Create dummy conversation
                Message message = EmoticonMessages.buildMessage(
                    res.getGroupId(),
                    2,
                    AppContextHolder.getContext().getString(R.string.default_group_msg_welcome),
                    (byte) -1,
                    null,
                    null);
                RecentContact rc = new RecentContact();
                rc.setUnreadCount(0);
                rc.setLastMsg(message);
                ProcessorRegistry.getOrCreateProcessor(RecentContactProcessor.class).save(rc);
            }
        }
        return res;
    }
    
    /**
     * Deletes the group row and its recent contact, but keeps member rows and message history.
     */
    public void removeGroup(long groupId) {
        deleteGroups(Collections.singletonList(groupId));
        ProcessorRegistry.getOrCreateProcessor(RecentContactProcessor.class).deleteWhere("_target_id=? AND _chat_type=?",
            new String[] { String.valueOf(groupId), String.valueOf(2)});
    }
    
    private GroupRes onUpdateGroupRes(Message2 packet) {
        GroupRes res = JsonUtil.fromJson(packet.getData(), GroupRes.class);
        if (res != null && res.getCode() == 0) {
            // The cast assumes the packet's extra is the Group sent by updateGroup. Without it,
            // nothing is saved and only a debug line is logged.
            Group requestData = (Group) packet.getExtra();
            if (requestData != null) {
                save(requestData);
            } else {
                Logger.d(TAG, "error, no request data");
            }
        }
        return res;
    }
    
    @Override
    public boolean accept(byte type, Message2 packet) throws Exception {
        switch (type) {
        // ***********Get Groups***********
            case 84:
                onGetAllGroupIds(packet);
                break;
            case 90:
                onGetGroupChanged(packet);
                break;
            case 83:
                onGetGroups(packet);
                break;
            // ***********Group CRUD***********
            case 80:
                onCreateGroupRes(packet);
                break;
            case 81:
                onDeleteGroupRes(packet);
                break;
            case 82:
                onUpdateGroupRes(packet);
                break;
        }
        // The base handler runs for every code, including those handled above.
        return super.accept(type, packet);
    }
    
}
