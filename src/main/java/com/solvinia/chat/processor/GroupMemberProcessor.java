/*
 * Stores group membership rows in the _groups_member table and exchanges membership requests with
 * the server. fetchGroupMembers, addMembers and removeMembers each build a request bean and send
 * it under its own code (88, 85, 86), and accept routes replies with those codes to the matching
 * handler. Fetched members are saved as returned, and added members are saved from the request
 * attached to the packet. Removals delete rows here and, when the whole group or the current user
 * goes, call GroupProcessor to drop the group and its related data.
 */
package com.solvinia.chat.processor;

import android.content.ContentValues;
import android.database.Cursor;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.android.db.BeanDao;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.android.util.Logger;
import com.solvinia.android.websocket.callback.ResponseCallback;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.GroupMemberInfo;
import com.solvinia.chat.bean.group.GetGroupMemberReq;
import com.solvinia.chat.bean.group.GetGroupMemberRes;
import com.solvinia.chat.bean.group.GroupMember;
import com.solvinia.chat.bean.group.GroupMemberReq;
import com.solvinia.chat.bean.group.RemoveGroupMemberReq;
import com.solvinia.chat.bean.group.RemoveGroupMemberRes;
import com.solvinia.chat.provider.ChatUris;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GroupMemberProcessor extends BeanDao<GroupMember> {
    
    private static final String TAG = GroupMemberProcessor.class.getSimpleName();
    
    @Override
    public void writeBatch(byte code, GroupMember first, Collection<GroupMember> others) {
        // Writes nothing itself; it only tells observers of the members URI that the table
        // changed, whatever rows were passed.
        AppContextHolder.getContentResolver().notifyChange(ChatUris.GROUPS_MEMBER_URI, null);
    }
    
    @Override
    public String getTableName() {
        return "_groups_member";
    }
    
    @Override
    public ContentValues toContentValues(GroupMember member) {
        ContentValues cv = null;
        // A row needs both ids, and null is returned when either is zero. _id holds the group id,
        // so a delete by _id matches every member row of that group.
        if (member.getGroupId() != 0 && member.getUserId() != 0) {
            cv = new ContentValues();
            cv.put("_id", member.getGroupId());
            cv.put("_user_id", member.getUserId());
            cv.put("_permission", member.getPermission());
        }
        return cv;
    }
    
    /**
     * The group id is put in front of the member ids so the argument array lines up with the SQL.
     * For group 7 and members [3, 5] the arguments are "7", "3", "5", matching _id=? followed by
     * one placeholder per member.
     */
    public void deleteMembers(long groupId, List<Long> memberUids) {
        LinkedList<Long> args = new LinkedList<Long>(memberUids);
        args.addFirst(groupId);
        String[] strArgs = new String[args.size()];
        CollectionUtils.toStringList(args).toArray(strArgs);
        deleteWhere("_id=? AND _user_id in(" + makePlaceholders(memberUids.size()) + ")", strArgs);
    }
    
    /**
     * Unlike addMembers and removeMembers, this passes the processor itself as the callback; the
     * code 88 reply is handled by onGetMembersResponse.
     */
    public void fetchGroupMembers(List<Long> groupIds) {
        GetGroupMemberReq req = new GetGroupMemberReq();
        req.setGroupIdList(groupIds);
        send((byte) 88, req, this);
    }
    
    public void addMembers(long groupId,
        final List<GroupMember> members,
        ResponseCallback callback) {
        GroupMemberReq req = new GroupMemberReq();
        req.setGroupId(groupId);
        req.setGroupMemberList(members);
        send((byte) 85, req, callback);
    }
    
    public void removeMembers(long groupId,
        List<GroupMember> memberUids,
        ResponseCallback callback) {
        RemoveGroupMemberReq req = new RemoveGroupMemberReq();
        req.setGroupId(groupId);
        req.setMemberList(memberUids);
        send((byte) 86, req, callback);
    }

    /**
     * Saves the members the server returned; a reply that fails to parse or has no member list
     * changes nothing. Stored rows for members missing from the reply are not deleted here.
     */
    private GetGroupMemberRes onGetMembersResponse(Message2 packet) {
        GetGroupMemberRes res = JsonUtil.fromJson(packet.getData(), GetGroupMemberRes.class);
        if (res != null && res.getGroupMembers() != null) {
            saveAll(packet.getCmd(), res.getGroupMembers());
        }
        
        return res;
    }
    
    /**
     * The members to store come from the request bean attached to the packet, not from the reply.
     * They are saved only when the reply code is 0 and that request is present.
     */
    private RemoveGroupMemberRes onAddMembersResponse(Message2 packet) {
        RemoveGroupMemberRes res = JsonUtil.fromJson(packet.getData(), RemoveGroupMemberRes.class);
        if (res != null) {
            GroupMemberReq req = (GroupMemberReq) packet.getExtra();
            if (res.getCode() == 0 && req != null) {
                saveAll(packet.getCmd(), req.getGroupMemberList());
            }
        }
        return res;
    }

    /**
     * After a reply with code 0 and the request attached, there are three outcomes. A null member
     * list removes the whole group, a list that includes the current user drops the group locally,
     * and any other list deletes only those member rows.
     */
    private RemoveGroupMemberRes onRemoveMembersResponse(Message2 packet) {
        RemoveGroupMemberRes res = JsonUtil.fromJson(packet.getData(), RemoveGroupMemberRes.class);
        if (res != null) {
            RemoveGroupMemberReq req = (RemoveGroupMemberReq) packet.getExtra();
            if (res.getCode() == 0 && req != null) {
                if (req.getMemberList() == null) {
                    // remove group
                    ProcessorRegistry.getOrCreateProcessor(GroupProcessor.class).removeGroup(req.getGroupId());
                    deleteWhere("_id=? ", new String[] {
                        String
                            .valueOf(req.getGroupId())
                    });
                } else {
                    List<Long> memberUids = new ArrayList<Long>();
                    for (GroupMember member : req.getMemberList()) {
                        memberUids.add(member.getUserId());
                    }
                    // If the current user is among those removed, every member row of the group
                    // goes, along with the group row, its recent contacts and its message history.
                    if (req.containsCurrentUser()) {
                        deleteWhere("_id=? ", new String[] {
                            String
                                .valueOf(req.getGroupId())
                        });

                        //尝试删除talk，group，msg_history，recent_contacts
                        ProcessorRegistry.getOrCreateProcessor(GroupProcessor.class).deleteGroups(Collections.singletonList(req.getGroupId()));
                        ProcessorRegistry.getOrCreateProcessor(GroupProcessor.class).removeGroupData(req.getGroupId());
                    } else {
                        // Remove locally
                        deleteMembers(req.getGroupId(), memberUids);
                    }
                }
            } else {
                Logger.d(TAG, "error, no request or Permission");
            }
        }
        return res;
    }

    // 获取群主姓名
    public String getOwnerName(long groupId){
        String ownName = null;
        // Reads rows of this group whose permission column equals 3. The first row's name is
        // returned, or null when the query gives no cursor or no rows.
        Cursor cursor = AppContextHolder.getContentResolver().query(ChatUris.GROUPS_MEMBER_URI, null, "_id=? and _permission=?", new String[]{String.valueOf(groupId),String.valueOf(3)}, null, null);
        List<GroupMemberInfo> getList = new ArrayList<GroupMemberInfo>();
        if(null != cursor){
            cursor.moveToFirst();
            getList = BaseBeanDB.readListFromCursor(cursor, new GroupMemberInfo());
            cursor.close();
        }
        if(getList.size() > 0){
            ownName = getList.get(0).getName();
        }
        return ownName;
    }

    
    @Override
    public boolean accept(byte type, Message2 packet) throws Exception {
        // These codes must match those passed to send above; any other code goes only to
        // the base handler.
        switch (type) {
            case 88:
                onGetMembersResponse(packet);
                break;
            case 86:
                onRemoveMembersResponse(packet);
                break;
            case 85:
                onAddMembersResponse(packet);
                break;
        }
        return super.accept(type, packet);
    }

}
