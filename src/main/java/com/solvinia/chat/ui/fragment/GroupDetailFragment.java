/*
 * Settings screen for a group: a member grid, a name row, clear-history and a quit button whose
 * actions are all passed to a GroupSettings controller. In normal mode the tile with userId 0
 * opens the worker picker and other tiles open a profile. When editMode is on, a long press turns
 * on the adapter's delete mode, where tapping a member removes it, tapping the userId 0 tile
 * leaves delete mode and the user's own tile is ignored. A member string from saved state is given
 * to the controller in setUpView. setEditMode needs setUpView to have run, because it changes
 * deleteButton.
 */
package com.solvinia.chat.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.GridFragment;
import com.solvinia.android.view.ExpandableHeightGridView;
import com.solvinia.chat.bean.GroupMemberInfo;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.bean.group.Group;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.ui.activity.ActSolviniaProfile;
import com.solvinia.chat.ui.activity.ActSolviniaWorkersPick;
import com.solvinia.chat.ui.adapter.GroupMemberAdapter;
import com.solvinia.chat.ui.group.GroupSettings;
import com.solvinia.common.dao.DbQueries;
import com.huhoochat.R;

import java.util.List;

/**
 * 聊天模板详情
 */
public class GroupDetailFragment extends GridFragment implements OnClickListener {

    private GroupMemberAdapter memberAdapter;
    private TextView titleView;
    private View nameArea;
    private View clearHistoryView;
    private Button deleteButton;
    private TextView nameView;
    private Group group;
    private boolean editMode;
    /**
     * Public, so code outside the fragment can reach the controller.
     */
    public GroupSettings controller;
    /**
     * Member data read from saved state or given through setCurrentMembers, passed unchanged to
     * controller.restoreMembers.
     */
    private String currentMembers;

    @Override
    protected BaseAdapter createAdapter(AdapterView adapterView) {
        return getOrCreateAdapter((ExpandableHeightGridView) adapterView);
    }

    @Override
    protected void onAdapterViewReady(AdapterView adapterView) {
        setupGridView((ExpandableHeightGridView) adapterView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new GroupSettings();
        setControl(controller);
        // Members saved before a recreate are read back here and applied in setUpView; the key
        // must match what the controller's onSaveInstanceState writes.
        if (savedInstanceState != null) {
            currentMembers = savedInstanceState.getString("currentMembers", null);
        }
    }

    @Override
    protected void setUpView(View view) {
        super.setUpView(view);
        view.findViewById(R.id.id_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back goes through the activity's onBackPressed rather than setBackButton.
                getActivity().onBackPressed();
            }
        });
        if (currentMembers != null) {// 如果保存过数据，则直接恢复
            controller.restoreMembers(currentMembers);
        }
        titleView = (TextView) view.findViewById(R.id.id_title);
        titleView.setText(R.string.group_chat);
        nameArea = view.findViewById(R.id.id_name_area);
        nameView = (TextView) view.findViewById(R.id.id_name);
        clearHistoryView = view.findViewById(R.id.id_clear_msg_history);
        deleteButton = (Button) view.findViewById(R.id.id_delete);
        // Hidden until setEditMode picks its label and shows it.
        deleteButton.setVisibility(View.GONE);
        nameArea.setOnClickListener(this);
        clearHistoryView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // With no group set yet, the title keeps the group_chat text set just above.
        refreshTitle();
    }

    protected void setupGridView(ExpandableHeightGridView gridView) {
        // The parent method is called directly, because the override in this class calls
        // setupGridView.
        super.onAdapterViewReady(gridView);
        gridView.setExpanded(true);
        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final GroupMemberInfo memberInfo = ((GroupMemberAdapter) getAdapter()).getItem(position);
                if (null != memberInfo) {
                    // Normal mode opens the picker or a profile; delete mode removes members
                    // instead.
                    if (!((GroupMemberAdapter) getAdapter()).isDeleteMode()) {
                        if (0 == memberInfo.getUserId()) {// [add]按钮
                            final Intent intentWorkersPick = new Intent(getActivity(), ActSolviniaWorkersPick.class);
                            intentWorkersPick.putExtra("choice_mode", ListView.CHOICE_MODE_MULTIPLE);
                            startActivityForResult(intentWorkersPick, 100);
                        } else {
                            final UserInfo info = new UserInfo();
                            info.setUserId(memberInfo.getUserId());
                            // The local worker record's full name is used when present, otherwise
                            // the member's own name.
                            final WorkerInfo worker = DbQueries.getWorkerInfoByUserId(memberInfo.getUserId());
                            if (null != worker && null != worker.getFullname()) {
                                info.setRealName(worker.getFullname());
                            } else {
                                info.setRealName(memberInfo.getName());
                            }
                            info.setAvatar(memberInfo.getUserAvatar());
                            final Intent intentProfile = new Intent(getActivity(), ActSolviniaProfile.class);
                            intentProfile.putExtra("user_info", info);
                            intentProfile.putExtra("handle_roster_req", true);
                            startActivity(intentProfile);
                        }
                    } else {
                        // In delete mode, tapping the signed-in user's own tile does nothing.
                        if (memberInfo.getUserId() != UserSession.getInstance().getUserId()) {
                            if (memberInfo.getUserId() != 0) {// 编辑成员模式下，不能删除自己
                                // Removal goes through the controller, then the grid is redrawn
                                // from the adapter's data.
                                controller.removeMember(memberInfo);
                                if (getAdapter() != null) {
                                    ((GroupMemberAdapter) getAdapter()).notifyDataSetChanged();
                                }
                            } else {// -号为退出编辑模式
                                // In delete mode the tile with userId 0 only leaves delete mode.
                                exitEditMode();
                            }
                        }
                    }

                }
            }
        });
        gridView.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // A long press turns on delete mode only when editMode is set and an adapter
                // exists; otherwise it returns false and does nothing.
                if (editMode) {
                    if (getAdapter() != null) {
                        ((GroupMemberAdapter) getAdapter()).setDeleteMode(true);
                        ((GroupMemberAdapter) getAdapter()).notifyDataSetChanged();
                        return true;
                    }
                }

                return false;
            }

        });
    }

    protected GroupMemberAdapter getOrCreateAdapter(ExpandableHeightGridView adapterView) {
        if (memberAdapter == null) {
            memberAdapter = new GroupMemberAdapter(getActivity());
        }
        return memberAdapter;
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.chat_frag_group_detail;
    }

    @Override
    protected int getAdapterViewId() {
        return R.id.id_group_member;
    }

    public void showMembers(List<GroupMemberInfo> members) {
        replaceAll(members, memberAdapter);
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public Group getGroup() {
        return this.group;
    }

    /**
     * editMode true labels the button delete and quit, false labels it quit; either way the button
     * becomes visible. deleteButton is null until setUpView has run.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (editMode) {
            deleteButton.setText(R.string.delete_and_quit);
        } else {
            deleteButton.setText(R.string.quit);
        }
        deleteButton.setVisibility(View.VISIBLE);
    }

    private void refreshTitle() {
        if (group != null) {
            titleView.setText(group.getName());
            nameView.setText(group.getName());
        }
    }

    /**
     * Only the name is copied into the stored group, and a null update is ignored. Without a
     * stored group refreshTitle changes nothing.
     */
    public void updateGroup(Group updated) {
        if (updated != null) {
            if (group != null) {
                group.setName(updated.getName());
            }
            refreshTitle();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_name_area) {
            controller.showChangeNameDialog();
        } else if (v.getId() == R.id.id_clear_msg_history) {
            controller.clearChatHistory();
        } else if (v.getId() == R.id.id_delete) {
            // editMode is passed on so the dialog matches the quit or delete-and-quit label.
            controller.showQuitDialog(editMode);
        }
    }

    /**
     * Returns true only when delete mode was on and has now been turned off, so a caller can tell
     * whether anything changed.
     */
    public boolean exitEditMode() {
        if (getAdapter() != null && ((GroupMemberAdapter) getAdapter()).isDeleteMode()) {
            ((GroupMemberAdapter) getAdapter()).setDeleteMode(false);
            ((GroupMemberAdapter) getAdapter()).notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the parent's state is saved here.
        super.onSaveInstanceState(outState);
    }

    /**
     * A value set here is given to controller.restoreMembers on the next setUpView.
     */
    public void setCurrentMembers(String currentMembers) {
        this.currentMembers = currentMembers;
    }
}
