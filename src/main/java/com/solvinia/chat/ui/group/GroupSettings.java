/*
 * Drives the group detail screen from a cursor loader over the group's member rows. The controller
 * keeps those rows in members and shares them with the rename fallback, the contact-picker result
 * and saved state. Each user action shows a progress dialog and sends a request through a
 * processor with this controller as callback, and every reply reaches onResponseReceived, which
 * dismisses the dialog. The quitPending flag ties a quit or delete request to its reply, so a
 * pending quit sends the user back to the main activity. The member loader starts only once a
 * group is set on the fragment.
 */
package com.solvinia.chat.ui.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvinia.android.SolviniaApplication;
import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.android.ui.controller.LoaderController;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.GroupMemberInfo;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.bean.chat.MsgContact;
import com.solvinia.chat.bean.group.Group;
import com.solvinia.chat.bean.group.GroupMember;
import com.solvinia.chat.processor.GroupMemberProcessor;
import com.solvinia.chat.processor.GroupProcessor;
import com.solvinia.chat.processor.MessageProcessor;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.ui.activity.ActSolviniaMain;
import com.solvinia.chat.ui.fragment.GroupDetailFragment;
import com.huhoochat.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Controller for the group detail screen. It handles the member list, renaming, clearing history,
 * adding or removing members and quitting. Server replies arrive in onResponseReceived, and error replies
 * in onStringResult.
 */
public class GroupSettings extends LoaderController<GroupDetailFragment>
{

    /**
     * Built once by getChangeNameDialog and reused; onPause dismisses it if it is showing.
     */
    private AlertDialog changeNameDialog;

    /**
     * Built lazily by getQuitDialog and reused; its confirm button reads deleteGroup at click
     * time.
     */
    private AlertDialog quitDialog;

    /**
     * Latest loaded or restored member list, including the userId 0 placeholder for non-org
     * groups; null until the first load or restore.
     */
    public List<GroupMemberInfo> members = null;

    /**
     * Created together with changeNameDialog, so it stays null until that dialog is first built.
     */
    private EditText nameEditText;

    /**
     * Set by showQuitDialog just before the cached quit dialog is shown: true deletes the whole
     * group, false only removes the current user.
     */
    private boolean deleteGroup;

    /**
     * Rebuilds members from a JSON array of GroupMemberInfo, such as the string
     * onSaveInstanceState stores under "currentMembers"; the anonymous TypeToken subclass keeps
     * the generic element type that Gson needs.
     */
    public void restoreMembers(String members)
    {
        Type lisType = new TypeToken<List<GroupMemberInfo>>()
        {
        }.getType();
        this.members = new Gson().fromJson(members, lisType);
    }

    /**
     * On each delivery, refreshes the fragment's member grid, the members field, the edit mode and
     * any missing user profiles.
     */
    private LoaderManager.LoaderCallbacks<Cursor> memberLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>()
    {

        @Override
        public void onLoaderReset(Loader<Cursor> loader)
        {

        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
        {
            // Converts every cursor row into a GroupMemberInfo; the placeholder appended below has
            // userId 0, which buildMemberNames filters out again.
            List<GroupMemberInfo> infos = BaseBeanDB.readListFromCursor(cursor, new GroupMemberInfo());
            // With no group set, the group is treated as a non-org group and gets the placeholder.
            boolean isOrgGroup = getFragment().getGroup() != null && getFragment().getGroup().isOrgGroup();
            if (!isOrgGroup)
            {
                // 非企业群末尾加一个空成员占位
                GroupMemberInfo info = new GroupMemberInfo();
                info.setUserId(0);
                infos.add(info);
            }
            getFragment().showMembers(infos);
            members = infos;

            // The current user counts as a manager only when their row has permission 2 or 3;
            // permission 1, which picked contacts get, leaves edit mode off.
            boolean isMgr = false;
            if (infos != null)
            {
                List<Long> noInfoMemberIds = new ArrayList<Long>();
                for (GroupMemberInfo groupMemberInfo : infos)
                {
                    // Members whose profile is missing are collected so a single request can fetch
                    // them all.
                    if (groupMemberInfo.isNoUserInfo())
                    {
                        noInfoMemberIds.add(Long.valueOf(groupMemberInfo.getUserId()));
                    }
                    if (UserSession.getInstance().getUserId() == groupMemberInfo.getUserId() && (groupMemberInfo.getPermission() == 3 || groupMemberInfo.getPermission() == 2))
                    {
                        isMgr = true;
                    }
                }
                // Org groups keep whatever edit mode the fragment already has; only other groups
                // follow the manager check.
                if (!isOrgGroup)
                {
                    getFragment().setEditMode(isMgr);
                }
                if (!noInfoMemberIds.isEmpty())
                {
                    UserInfoProcessor pro = ProcessorRegistry.getOrCreateProcessor(UserInfoProcessor.class);
                    // No callback is passed, so this controller does not wait on this reply.
                    pro.getUserInfos(noInfoMemberIds, null);
                }
            }
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            // The selection carries a GROUP BY on _user_id after the _id filter, so each user
            // yields one row, with the group id bound as the only argument; getGroup() is
            // dereferenced here without a check, which is why onRestoreState starts the loader
            // only when a group exists.
            return new CursorLoader(getContext(), ChatUris.GROUPS_MEMBER_URI, null, "_id=? group by _user_id ", new String[] { String.valueOf(getFragment().getGroup().getGroupId()) }, null);
        }
    };

    @Override
    public void onRestoreState(Bundle savedInstanceState)
    {
        super.onRestoreState(savedInstanceState);
        if (null != getFragment().getGroup())
        {
            initLoader(R.id.id_loader_group_members, null, memberLoaderCallbacks);
        }
    }

    /**
     * Does nothing when no fragment or group is attached; otherwise the progress dialog stays up
     * until onResponseReceived dismisses it.
     */
    public void addMembers(List<GroupMember> members)
    {
        if (null != getFragment())
        {
            if (null != getFragment().getGroup())
            {
                showDialogById(R.string.add_group_member);
                GroupMemberProcessor pro = ProcessorRegistry.getOrCreateProcessor(GroupMemberProcessor.class);
                pro.addMembers(getFragment().getGroup().getGroupId(), members, this);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case 100:
                    if (null != data)
                    {
                        // Request code 100 returns the picked workers as a serializable ArrayList
                        // under "worker_info_list"; a missing list is skipped.
                        ArrayList<WorkerInfo> ret = (ArrayList<WorkerInfo>) data.getSerializableExtra("worker_info_list");

                        List<GroupMember> tobesave = new ArrayList<GroupMember>();
                        if (null != ret)
                        {
                            // Picks are dropped while members is still unloaded, since duplicates
                            // could not be filtered.
                            if (null != members && null != getFragment().getGroup())
                            {
                                for (WorkerInfo workerInfo : ret)
                                {
                                    GroupMemberInfo tempMember = new GroupMemberInfo();
                                    tempMember.setGroupId(getFragment().getGroup().getGroupId());
                                    tempMember.setName(workerInfo.getFullname());
                                    tempMember.setUserAvatar(workerInfo.getUserAvatar());
                                    tempMember.setUserId(workerInfo.getUserId());
                                    tempMember.setPermission(1);
                                    // Membership is tested with GroupMemberInfo.equals, so only
                                    // workers it treats as new are sent; if every pick is already
                                    // a member, no request is made.
                                    if (!members.contains(tempMember))
                                    {
                                        tobesave.add(tempMember);// 将要添加进来的员工信息先保存下来
                                    }
                                }
                                if (!tobesave.isEmpty())
                                {
                                    addMembers(tobesave);
                                }
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    // ================================================= change name =============================================//
    public void showChangeNameDialog()
    {
        // 企业群 不允许修改群名称
        if (null != getFragment().getGroup() && !getFragment().getGroup().isOrgGroup())
        {
            // Because the dialog is cached, the field is refilled from the current group name on
            // every show and the cursor is moved to the end.
            AlertDialog change = getChangeNameDialog();
            if (null != nameEditText)
            {
                nameEditText.setText(getFragment().getGroup().getName());
                nameEditText.setSelection(nameEditText.getText().toString().length());
            }
            change.show();
        }
    }

    /**
     * Builds the rename dialog and its EditText on the first call only, then returns the cached
     * instance.
     */
    private AlertDialog getChangeNameDialog()
    {
        if (null != changeNameDialog)
            return changeNameDialog;
        nameEditText = new EditText(getContext());
        nameEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                Editable editable = nameEditText.getText();
                // Length is counted in bytes of the default charset, UTF-8 on Android, so 150
                // bytes fits 50 three-byte characters; for example 51 Chinese characters give 153
                // bytes and are cut back to the first 50.
                int len = editable.toString().getBytes().length;
                if (len > 150)
                {
                    Toast.makeText(getContext(), "群名称字数不能超过50字!", Toast.LENGTH_SHORT).show();
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    // More than 150 bytes implies more than 50 chars, since one UTF-16 char
                    // encodes to at most 3 UTF-8 bytes, so this substring cannot run past the end,
                    // and the 50 chars kept stay within 150 bytes, so the watcher call triggered
                    // by setText does not truncate again.
                    String newStr = str.substring(0, 50);
                    nameEditText.setText(newStr);
                    editable = nameEditText.getText();

                    int newLen = editable.length();
                    // setText resets the selection, so the old end position is restored but
                    // clamped to the new length; a cursor at 51 becomes 50.
                    if (selEndIndex > newLen)
                    {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        changeNameDialog = new AlertDialog.Builder(getContext()).setTitle(R.string.hint_change_group_name).setView(nameEditText).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String input = nameEditText.getText().toString();
                // An empty name falls back to one built from members; nothing is sent when members
                // is unloaded or buildMemberNames returns null for fewer than three real members.
                if (!TextUtils.isEmpty(input))
                {
                    changeGroupName(input);
                } else
                {
                    // 如果用户没输入用默认名称
                    if (null != members)
                    {
                        input = buildMemberNames();
                        if (null != input)
                        {
                            changeGroupName(input);
                        }
                    }
                }
            }
        }).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        }).create();
        return changeNameDialog;
    }

    /**
     * Sends the rename only when a group is set, with the progress dialog left for
     * onResponseReceived to dismiss.
     */
    private void changeGroupName(String input)
    {
        if (null != getFragment().getGroup())
        {
            showDialogById(R.string.change_group_name);
            GroupProcessor pro = ProcessorRegistry.getOrCreateProcessor(GroupProcessor.class);
            // The reply arrives in onResponseReceived, where a command 82 reply carries the updated Group.
            pro.updateGroup(getFragment().getGroup().getGroupId(), input, 1, this);
        }
    }

    // ================================================= clear chat history ====================================================//
    public void clearChatHistory()
    {
        if (null != getFragment().getGroup())
        {
            showDialogById(R.string.clear_chat_history);
            // Builds a contact keyed by the group id with contactor type 2; quitPending is
            // untouched, so the reply only dismisses the progress dialog unless a quit is still
            // pending.
            MsgContact cont = new MsgContact();
            cont.setId(getFragment().getGroup().getGroupId());
            cont.setContactorType(2);
            MessageProcessor pro = ProcessorRegistry.getOrCreateProcessor(MessageProcessor.class);
            pro.clearChatHistory(cont, null, this);
        }
    }

    // ================================================= quit group ====================================================//

    public void showQuitDialog(boolean isOwner)
    {
        // Kept in a field because the quit dialog is built once, and its confirm listener must use
        // the value from this call rather than from creation.
        this.deleteGroup = isOwner;
        getQuitDialog().show();
    }

    private Dialog getQuitDialog()
    {
        if (quitDialog == null)
        {
            quitDialog = new AlertDialog.Builder(getContext()).setTitle(R.string.group).setMessage(R.string.delete_and_quit_confirm).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    quitGroup(deleteGroup);
                }
            }).setNegativeButton(R.string.cancle, null).create();
        }
        return quitDialog;
    }

    /**
     * True from sending a quit or delete request until an error reply reaches onStringResult;
     * while true, any reply sends the user to the main activity.
     */
    private boolean quitPending = false;

    private void quitGroup(boolean isOwner)
    {
        if (null != getFragment().getGroup())
        {
            // Set before sending so onResponseReceived can tell that the reply belongs to a quit. An error
            // reply clears it in onStringResult.
            quitPending = true;
            // An owner deletes the whole group; anyone else is removed as a one-element member
            // list holding only their own user id.
            if (isOwner)
            {
                showDialogById(R.string.delete_and_quit);
                GroupProcessor pro = ProcessorRegistry.getOrCreateProcessor(GroupProcessor.class);
                pro.deleteGroup(getFragment().getGroup().getGroupId(), this);
            } else
            {
                showDialogById(R.string.quit);
                GroupMember member = new GroupMember();
                member.setUserId(UserSession.getInstance().getUserId());
                GroupMemberProcessor pro = ProcessorRegistry.getOrCreateProcessor(GroupMemberProcessor.class);
                pro.removeMembers(getFragment().getGroup().getGroupId(), Collections.singletonList(member), this);
            }
        }
    }

    /**
     * Uses the same processor call as quitting but shows no progress dialog and leaves quitPending
     * unchanged; getGroup() must be non-null here, as it is dereferenced without a check.
     */
    public void removeMember(GroupMemberInfo info)
    {
        GroupMember member = new GroupMember();
        member.setUserId(info.getUserId());
        GroupMemberProcessor pro = ProcessorRegistry.getOrCreateProcessor(GroupMemberProcessor.class);
        pro.removeMembers(getFragment().getGroup().getGroupId(), Collections.singletonList(member), this);
    }

    @Override
    protected void onStringResult(String errorMsg, int code)
    {
        // Failure replies only clear the quit flag, so a failed quit keeps the user on this screen
        // and later replies, such as a rename, do not navigate away.
        quitPending = false;
    }

    @Override
    protected void onResponseReceived(Message2 msg) throws Exception
    {
        // Every reply closes the progress dialog first, whichever request it answers.
        dismissDialog();
        if (quitPending)
        {
            // CLEAR_TOP removes the activities above an existing main activity instance instead of
            // stacking a new one on top.
            Intent intent = new Intent(SolviniaApplication.getInstance(), ActSolviniaMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("if_show_SOCIAL", true); // 需要展示SOCIAL了
            startActivity(intent);
        }

        // Other commands carry nothing to apply here; the cast Group reaches the fragment only
        // while one is attached.
        if (82 == msg.getCmd())
        {
            Group group = (Group) msg.getExtra();
            if (null != getFragment())
            {
                getFragment().updateGroup(group);
            }
        }
    }

    public void getErrorMessageId()
    {

    }

    /**
     * Requires members to be non-null, which the rename dialog checks before calling.
     */
    public String buildMemberNames()
    {
        List<GroupMemberInfo> realMembers = new ArrayList<GroupMemberInfo>();
        for (GroupMemberInfo m : members)
        {
            // Skips userId 0, the placeholder row the loader appends for non-org groups.
            if (m.getUserId() != 0)
            {
                realMembers.add(m);
            }
        }
        if (realMembers.size() < 3)
        {
            return null;// 不足三人的分组就不用改名了
        }
        StringBuilder sb = new StringBuilder();
        // Joins the first three names with "、" and then deletes the trailing separator; members A,
        // B, C, D give "A、B、C...", while exactly A, B, C give "A、B、C".
        for (int index = 0; index < 3; index++)
        {
            GroupMemberInfo mem = realMembers.get(index);
            sb.append(mem.getName()).append("、");
        }
        String item = sb.toString();
        if (null != item)
        {
            int idx = sb.lastIndexOf("、");
            sb.deleteCharAt(idx);
        }
        if (realMembers.size() > 3)
        {
            sb.append("...");
        }
        return sb.toString();
    }

    @Override
    public void onPause()
    {
        // The dialog instance stays cached, so the next showChangeNameDialog reopens it with the
        // current name.
        if (changeNameDialog != null && changeNameDialog.isShowing())
        {
            changeNameDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the member list, placeholder included, as JSON under "currentMembers";
        // restoreMembers parses such a JSON array back into the list.
        savedInstanceState.putString("currentMembers", JsonUtil.toJson(members));
    }

}
