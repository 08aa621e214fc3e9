/*
 * Fetches the members of a set of groups in two round trips and hands them to a GroupJoinFragment.
 * Construction sends command 88 with the group ids. accept() then collects the member user ids and
 * asks UserInfoProcessor for their profiles, which return as command 32 to the same accept().
 * Those profiles become GroupMemberInfo items passed to the fragment's addMembers. The BeanDao
 * storage hooks are empty.
 */
package com.solvinia.oa.institution.picker;

import android.content.ContentValues;
import android.util.Log;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.db.BeanDao;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.GroupMemberInfo;
import com.solvinia.chat.bean.group.GetGroupMemberReq;
import com.solvinia.chat.bean.group.GetGroupMemberRes;
import com.solvinia.chat.bean.group.GroupMember;
import com.solvinia.chat.bean.userinfo.GetUserInfosRes;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.oa.institution.fragment.GroupJoinFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GroupMemberFetcher extends BeanDao<GroupMember>
{
    public interface MembersCallback
    {
        public void onMembersLoaded(List<GroupMemberInfo> infos);
    }

    /**
     * Receives the finished member list through addMembers.
     */
    private GroupJoinFragment callback;

    /**
     * Both lists accumulate and are never cleared, so a second load() appends: later replies
     * re-request earlier ids and pass earlier members to addMembers again.
     */
    private List<GroupMemberInfo> memberInfos = new ArrayList<GroupMemberInfo>();

    private List<Long> userIds = new ArrayList<Long>();

    public GroupMemberFetcher(GroupJoinFragment callback, List<Long> groupIds)
    {
        this.callback = callback;
        // The request goes out as soon as the fetcher is constructed, which is why callback is
        // assigned first.
        load(groupIds);
    }

    public void load(List<Long> groupIds)
    {
        requestMembers(groupIds);
    }

    public void requestMembers(List<Long> groupIds)
    {
        GetGroupMemberReq req = new GetGroupMemberReq();
        req.setGroupIdList(groupIds);
        // Passing this as the handler routes the reply back into accept() as command 88.
        send((byte) 88, req, this);
    }

    @Override
    public boolean accept(byte command, Message2 msg) throws Exception
    {
        switch (command)
        {
            // group member list
            case 88:
                parseMembers(msg);
                // With no member ids, no profile request is made, so addMembers is never called
                // for an empty group.
                if (userIds.size() > 0)
                {
                    // Passing this again makes the profile reply arrive in accept() as command 32.
                    ProcessorRegistry.getOrCreateProcessor(UserInfoProcessor.class).getUserInfos(userIds,
                            this);
                }
                break;

            // user infos of the members
            case 32:
                handleUserInfos(msg);
                break;

            default:
                break;
        }
        // Both handled commands still go on to the base class, whose result is what accept()
        // returns.
        return super.accept(command, msg);
    }

    private GetGroupMemberRes parseMembers(Message2 msg)
    {
        GetGroupMemberRes rsp = JsonUtil.fromJson(msg.getData(), GetGroupMemberRes.class);
        for (GroupMember member : rsp.getGroupMembers())
        {
            userIds.add(member.getUserId());
        }
        return rsp;
    }

    private void handleUserInfos(Message2 msg)
    {
        GetUserInfosRes rsp = JsonUtil.fromJson(msg.getData(), GetUserInfosRes.class);
        for (UserInfo userInfo : rsp.getUserInfoList())
        {
            GroupMemberInfo item = new GroupMemberInfo();
            item.setUserAvatar(userInfo.getAvatar());
            item.setName(userInfo.getName());
            item.setUserId(userInfo.getUserId());
            memberInfos.add(item);
        }

        // The fragment is only notified when at least one profile was built; it receives this same
        // list object, not a copy.
        if (memberInfos.size() > 0)
        {
            callback.addMembers(memberInfos);
            for (GroupMemberInfo mem:memberInfos)
            {
                Log.v("zzz", mem.getName() + " " + mem.getUserId() + " " + mem.getUserAvatar());
            }
        }
    }

    @Override
    public String getTableName()
    {
        return null;
    }

    @Override
    public ContentValues toContentValues(GroupMember data)
    {
        return null;
    }

    @Override
    public void writeBatch(byte type, GroupMember member, Collection<GroupMember> _batchList)
    {

    }
}
