/*
 * Shows the members of a group being set up in a grid that grows to fit all rows. A
 * GroupMembersPresenter is set as the control, and showMembers replaces the grid contents with the
 * list it is given. Tapping the tile with userId 0 opens the worker picker for multiple selection
 * with request code 100; tapping any other member opens that user's profile. setUserInfo and
 * getUserInfo only store and return a UserInfo.
 */
package com.solvinia.chat.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvinia.android.ui.GridFragment;
import com.solvinia.android.view.ExpandableHeightGridView;
import com.solvinia.chat.bean.GroupMemberInfo;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.ui.activity.ActSolviniaProfile;
import com.solvinia.chat.ui.activity.ActSolviniaWorkersPick;
import com.solvinia.chat.ui.adapter.GroupMemberAdapter;
import com.solvinia.chat.ui.group.GroupMembersPresenter;
import com.solvinia.common.dao.DbQueries;
import com.huhoochat.R;

import java.util.List;

/**
 * 建聊天模板
 */
public class GroupCreateFragment extends GridFragment {

    private GroupMemberAdapter memberAdapter;
    private GroupMembersPresenter controller;
    private UserInfo userInfo;

    @Override
    protected BaseAdapter createAdapter(AdapterView adapterView) {
        // The adapter is created once and reused on later calls.
        return getOrCreateAdapter((ExpandableHeightGridView) adapterView);
    }

    @Override
    protected void onAdapterViewReady(AdapterView adapterView) {
        // The work is done in setupGridView, which calls the parent's onAdapterViewReady itself.
        setupGridView((ExpandableHeightGridView) adapterView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new GroupMembersPresenter();
        setControl(controller);
    }

    @Override
    protected void setUpView(View view) {
        super.setUpView(view);
        setBackButton(view.findViewById(R.id.id_back));
        ((TextView) view.findViewById(R.id.id_title)).setText(R.string.group_chat);
    }

    protected void setupGridView(ExpandableHeightGridView gridView) {
        // This calls the parent method directly because the override in this class calls
        // setupGridView, so going through it again would recurse without end.
        super.onAdapterViewReady(gridView);
        // Expanded, the grid measures all its rows instead of scrolling inside its parent.
        gridView.setExpanded(true);
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final GroupMemberInfo member = ((GroupMemberAdapter) getAdapter()).getItem(position);
                if (null != member) {
                    if (0 == member.getUserId()) {// 添加按钮
                        final Intent intentWorkersPick = new Intent(getActivity(), ActSolviniaWorkersPick.class);
                        // The picker opens in multiple-choice mode with can_confirm_0 set to
                        // false.
                        intentWorkersPick.putExtra("choice_mode", ListView.CHOICE_MODE_MULTIPLE);
                        intentWorkersPick.putExtra("can_confirm_0", false);
                        startActivityForResult(intentWorkersPick, 100);
                    } else {
                        final UserInfo info = new UserInfo();
                        info.setUserId(member.getUserId());
                        // The name stored locally for the user wins; without one the member's own
                        // name is used. DbQueries.getUserInfo runs twice for a found user.
                        info.setRealName(null != DbQueries.getUserInfo(member.getUserId())
                                ? DbQueries.getUserInfo(member.getUserId()).getName()
                                : member.getName());
                        info.setAvatar(member.getUserAvatar());
                        final Intent intentProfile = new Intent(getActivity(), ActSolviniaProfile.class);
                        intentProfile.putExtra("user_info", info);
                        // The profile screen gets the built UserInfo and the handle_roster_req
                        // flag set to true.
                        intentProfile.putExtra("handle_roster_req", true);
                        startActivity(intentProfile);
                    }
                }
            }
        });
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.chat_frag_group_create;
    }

    @Override
    protected int getAdapterViewId() {
        return R.id.id_group_member;
    }

    protected GroupMemberAdapter getOrCreateAdapter(ExpandableHeightGridView adapterView) {
        if (memberAdapter == null) {
            memberAdapter = new GroupMemberAdapter(getActivity());
        }
        return memberAdapter;
    }

    public void showMembers(List<GroupMemberInfo> members) {
        // The list replaces the current grid contents.
        replaceAll(members, memberAdapter);
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return this.userInfo;
    }
}
