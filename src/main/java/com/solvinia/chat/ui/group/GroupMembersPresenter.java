/*
 * Holds the member list of a group-creation screen and creates the group once new members are
 * picked. On restore the list is seeded with the fragment's user, the signed-in user and a
 * placeholder with user id 0, which stays last. Workers picked in another screen come back through
 * onActivityResult and are inserted before the placeholder. Once the list has more than the three
 * seeds, createGroupFromMembers collects the non-zero ids, composes a name and sends a create
 * request with this presenter as callback. The reply brings up the main activity.
 */
package com.solvinia.chat.ui.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.solvinia.android.SolviniaApplication;
import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.controller.LoaderController;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.GroupMemberInfo;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.processor.GroupProcessor;
import com.solvinia.chat.ui.activity.ActSolviniaMain;
import com.solvinia.chat.ui.fragment.GroupCreateFragment;
import com.solvinia.common.dao.DbQueries;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class GroupMembersPresenter extends LoaderController<GroupCreateFragment> {

    private List<GroupMemberInfo> memberList = new ArrayList<GroupMemberInfo>();

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        UserInfo userInfo = getFragment().getUserInfo();
        // Without a user from the fragment, nothing is seeded or shown.
        if (userInfo != null) {
            GroupMemberInfo groupMemberInfo = new GroupMemberInfo();
            groupMemberInfo.setName(userInfo.getRealName());
            groupMemberInfo.setUserAvatar(userInfo.getAvatar());
            groupMemberInfo.setUserId(userInfo.getUserId());
            memberList.add(groupMemberInfo);

            GroupMemberInfo memberInfo = new GroupMemberInfo();
            memberInfo.setName(UserSession.getInstance().getUserName());
            memberInfo.setUserAvatar(UserSession.getInstance().getUserAvatar());
            memberInfo.setUserId(UserSession.getInstance().getUserId());
            memberList.add(memberInfo);

            GroupMemberInfo memberInfo2 = new GroupMemberInfo();
            // User id 0 marks the placeholder; it is left out of the ids sent and must stay last,
            // since new members are inserted at size()-1.
            memberInfo2.setUserId(0L);
            memberList.add(memberInfo2);

            getFragment().showMembers(memberList);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 with RESULT_OK and non-null data is handled; picked workers arrive
        // as a serializable ArrayList under "worker_info_list".
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 100) && (data != null)) {
            final ArrayList<WorkerInfo> workers = (ArrayList<WorkerInfo>) data.getSerializableExtra("worker_info_list");
            if (workers != null) {
                for (WorkerInfo workerInfo : workers) {
                    GroupMemberInfo memberInfo = new GroupMemberInfo();
                    memberInfo.setName(workerInfo.getFullname());
                    memberInfo.setUserAvatar(workerInfo.getUserAvatar());
                    memberInfo.setUserId(workerInfo.getUserId());
                    // Duplicates are skipped per GroupMemberInfo.equals; each new member goes just
                    // before the last entry, the placeholder.
                    if (!memberList.contains(memberInfo)) {
                        memberList.add(memberList.size()-1, memberInfo);
                    }
                }

                getFragment().showMembers(memberList);
                // More than three entries means at least one member was added beyond the two
                // seeded users and the placeholder.
                if (memberList.size() > 3) {
                    createGroupFromMembers();
                }
            }
        }
    }

    private void createGroupFromMembers() {
        if (memberList != null) {
            List<Long> ids = new ArrayList<Long>();
            for (GroupMemberInfo ps : memberList) {
                if (ps.getUserId() != 0) {
                    ids.add(ps.getUserId());
                }
            }

            // At least two non-zero ids are required before a request is sent.
            if (ids.size() >= 2) {
                List<WorkerInfo> memberInfos = DbQueries.getWorkerInfosByUserId(ids);
                String groupName = "";
                // With fewer than three worker records, all their names plus the signed-in user's
                // name are used: A and B give "A、B、Me" once the leading separator is cut.
                // Otherwise the first three worker names are followed by "...".
                if (memberInfos.size() < 3) {
                    for (WorkerInfo memberInfo : memberInfos) {
                        groupName += "、" + memberInfo.getFullname();
                    }

                    groupName += "、" + UserSession.getInstance().getUserName();
                    groupName = groupName.substring(1);
                } else {
                    groupName = memberInfos.get(0).getFullname() + "、"
                            + memberInfos.get(1).getFullname() + "、"
                            + memberInfos.get(2).getFullname() + "...";
                }
                // This presenter is the callback, so the reply arrives in onResponseReceived.
                ProcessorRegistry.getOrCreateProcessor(GroupProcessor.class).createGroup(groupName, ids, this);
                showDialogText("正在创建");
            }
        }
    }

    @Override
    protected void onResponseReceived(Message2 response) throws Exception {
        super.onResponseReceived(response);
        // Every response that gets past the base class is treated as success: the dialog closes, a
        // success toast shows, and the main activity is brought up with FLAG_ACTIVITY_CLEAR_TOP
        // and "if_show_SOCIAL" set to true.
        dismissDialog();

        Toast.makeText(getContext(), R.string.create_group_success, Toast.LENGTH_SHORT).show();
        dismissDialog();
        Intent intent = new Intent(SolviniaApplication.getAppContext(), ActSolviniaMain.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("if_show_SOCIAL", true);

        startActivity(intent);
    }

    @Override
    protected void onStringResult(String result, final int errCode) {
        // The result text is ignored; only the error code is handled.
        handleErrorCode(errCode);
    }
}
