/*
 * Feeds its fragment with recent conversations and a combined groups-and-contacts list, and
 * creates a new group from chosen user ids. On state restore two loaders start. The conversation
 * loader shows recent conversations directly. The group loader starts a chain of worker, corp and
 * roster loaders, each started from the previous one's onLoadFinished. That chain fills the static
 * workerList, prunes it by per-corp visible-id lists, adds roster friends not yet present, and
 * rebuilds conversationList as a groups section followed by a contacts section. createGroup
 * composes a name and sends the request, and onResponseReceived opens the new group's chat.
 */
package com.solvinia.chat.ui.group;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.android.ui.controller.LoaderController;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.Conversation;
import com.solvinia.chat.bean.RosterInfo;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.bean.chat.GetInstitutionVisibleRes;
import com.solvinia.chat.bean.corp.Corp;
import com.solvinia.chat.bean.group.CreateGroupRes;
import com.solvinia.chat.bean.group.Group;
import com.solvinia.chat.bean.roster.Roster;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.processor.GroupProcessor;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.ui.fragment.ForwardConversationFragment;
import com.solvinia.chat.util.ChatActions;
import com.solvinia.chat.util.PreferenceStore;
import com.solvinia.common.dao.DbQueries;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.ViewUtil;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CreateGroupPresenter extends
        LoaderController<ForwardConversationFragment> {
    /**
     * Set only from a successful create reply; passed to ChatActions when the new group's chat is
     * opened.
     */
    private long groupId;
    /**
     * Number of contact ids given to the last createGroup call; onResponseReceived adds one before
     * showing it, so 3 contacts give "(4人)".
     */
    private int memberCount;
    /**
     * Worker records found for the chosen contacts; used only while composing the group name.
     */
    private List<WorkerInfo> memberInfos;
    /**
     * Independent of the group chain: reads every conversation newest first by _stamp and hands it
     * straight to the fragment.
     */
    private LoaderManager.LoaderCallbacks<Cursor> conversationLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getContext(), ChatUris.CONVERSATIONS_URI, null, null, null, "_stamp DESC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            List<Conversation> list = BaseBeanDB.readListFromCursor(data, new Conversation());
            Iterator<Conversation> iterator = list.iterator();
            while (iterator.hasNext()) {
                // Notice-message conversations are dropped before display and before the
                // missing-info checks below.
                if (iterator.next().isNoticeMessage()) {
                    iterator.remove();
                }
            }
            getFragment().showConversations(list);

            List<Long> uids = new ArrayList<Long>();
            List<Long> gids = new ArrayList<Long>();
            for (Conversation conversation : list) {
                if (conversation.isNoUserInfo()) {
                    // For a group message the user whose profile is missing is the author; for a
                    // one-to-one conversation it is the target.
                    uids.add(conversation.isGroupMessage() ? conversation.getAuthorId() : conversation.getTargetId());
                }

                if (conversation.isNoGroupInfo()) {
                    gids.add(conversation.getTargetId());
                }
            }

            // Lookups are requested only when something is missing; their results come back
            // through the processors, not through this callback.
            if (!uids.isEmpty()) {
                ProcessorRegistry.getOrCreateProcessor(UserInfoProcessor.class).getUserInfos(uids, null);
            }

            if (!gids.isEmpty()) {
                ProcessorRegistry.getOrCreateProcessor(GroupProcessor.class).requestGroups(gids);
            }

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };
    /**
     * Composed by createGroup and extended by onResponseReceived with the member count; reset to
     * empty at each createGroup call.
     */
    private String groupName = "";
    /**
     * corpList and rosterList are replaced only when their query returns rows, so an empty result
     * keeps the previous contents.
     */
    private List<Corp> corpList = new ArrayList<Corp>();
    private List<Roster> rosterList = new ArrayList<Roster>();
    private List<Group> groupList = new ArrayList<Group>();
    private List<Conversation> conversationList = new ArrayList<Conversation>();
    /**
     * Static, so shared by every instance of this presenter and kept between screens; the worker,
     * corp and roster callbacks each change it in turn.
     */
    public static List<WorkerInfo> workerList = new ArrayList<WorkerInfo>();
    /**
     * First link of the chain: the group section is rebuilt before the worker loader starts, so
     * the contacts section is always appended after it.
     */
    private LoaderManager.LoaderCallbacks<Cursor> groupLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getContext(), ChatUris.GROUPS_URI, null,
                    null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            groupList = BaseBeanDB.readListFromCursor(data, new Group());
            buildGroupConversations();
            // Next link: workers are loaded only after groups, because buildWorkerConversations
            // appends to the list that buildGroupConversations clears.
            initLoader(R.id.id_loader_worker_info_forward, null,
                    workerLoader);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };
    protected LoaderManager.LoaderCallbacks<Cursor> workerLoader = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // 每个用户只取一条同事记录，并排除自己
            String where = "_id in (select min(_id) from _workers group by _w_user_id) and "
                    + "_w_user_id is not null" + " and " + "_w_user_id != "
                    + UserSession.getInstance().getUserId();
            // Names whose _pinyin is '#' sort after all others; the rest sort by pinyin ascending.
            return new CursorLoader(getContext(), ChatUris.WORKER_USER_URI, null, where, null,
                    "case when _pinyin = '#' then 1 else 0 end, _pinyin ASC");
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            List<WorkerInfo> list = BaseBeanDB.readListFromCursor(data,
                    new WorkerInfo());
            // An empty result leaves workerList as it was instead of clearing it.
            if (list.size() > 0) {
                workerList.clear();
                workerList.addAll(list);
            }

            // Next link: corps are loaded and used to filter workerList.
            initLoader(R.id.id_loader_corps_froward, null, corpLoader);
            List<Long> uids = new ArrayList<Long>();
            for (WorkerInfo o : workerList) {
                // Entries with user id 0 are never looked up.
                if (o.isNoUserInfo() && o.getUserId() != 0) {
                    uids.add(o.getUserId());
                }
            }
            if (!uids.isEmpty()) {
                ProcessorRegistry.getOrCreateProcessor(UserInfoProcessor.class).getUserInfos(uids, null);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

    };
    private LoaderManager.LoaderCallbacks<Cursor> corpLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getFragment().getActivity(), ChatUris.CORPS_URI, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            List<Corp> tmpList = BaseBeanDB.readListFromCursor(data, new Corp());
            if (tmpList.size() > 0) {
                corpList.clear();
                corpList.addAll(tmpList);
            }

            List<Corp> corps = new ArrayList<Corp>();
            for (int i = 0; i < corpList.size(); i++) {
                // Corps of type 1 take no part in the visibility filter below.
                if (corpList.get(i).getCorpType() != 1) {
                    corps.add(corpList.get(i));
                }
            }
            String[] workerIds;
            // 只保留在机构可见名单中的同事
            if (corps.size() > 0 && workerList.size() > 0) {
                for (Iterator<WorkerInfo> iterator = workerList.iterator(); iterator.hasNext(); ) {
                    WorkerInfo workerInfo = iterator.next();
                    // The stored list is read per worker; when it is empty, the condition below
                    // fails and the worker is kept.
                    workerIds = getInstitutionWorkerIds(workerInfo.getCorpId());
                    for (int i = 0; i < corps.size(); i++) {
                        if (workerInfo.getCorpId() == corps.get(i).getCorpId()
                                && workerIds != null && workerIds.length > 0) {
                            boolean hasWorkerId = false;
                            for (int j = 0; j < workerIds.length; j++) {
                                // A worker survives only if its worker id is in its corp's list
                                // and it is not the signed-in user; with list ["7","9"], worker 9
                                // stays and worker 8 is removed.
                                if (workerInfo.getWorkerid() == Long.parseLong(workerIds[j])
                                        && workerInfo.getUserId() != UserSession.getInstance().getUserId()) {
                                    hasWorkerId = true;
                                    break;
                                }
                            }
                            if (!hasWorkerId) {
                                iterator.remove();
                            }
                        }
                    }
                }
            }

            // Last link: rosters load after the filtering, so loadRosterWorkers works on the
            // pruned workerList.
            initLoader(R.id.id_loader_rosters_forward, null, rosterLoader);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };
    private LoaderManager.LoaderCallbacks<Cursor> rosterLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getContext(), ChatUris.ROSTERS_URI, null, null, null, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            final List<Roster> list = BaseBeanDB.readListFromCursor(data, new Roster());
            if (list.size() > 0) {
                rosterList.clear();
                rosterList.addAll(list);
            }
            // Adds roster friends to workerList and rebuilds the contacts section before missing
            // profiles are requested.
            loadRosterWorkers();
            List<Long> uIds = new ArrayList<Long>();
            for (Roster roster : rosterList) {
                if (roster.isNoUserInfo()) {
                    uIds.add(roster.getRosterUserId());
                }
            }

            if (!uIds.isEmpty()) {
                ProcessorRegistry.getOrCreateProcessor(UserInfoProcessor.class).getUserInfos(uIds, null);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    @Override
    public void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // Both loaders start together: conversations stand alone, while groups start the worker,
        // corp and roster chain.
        initLoader(R.id.id_loader_conversations_froward, null, conversationLoader);
        initLoader(R.id.id_loader_groups_forward, null, groupLoader);
    }

    /**
     * 从联系人列表中创建群组
     */
    public void createGroup(List<Long> contacts) {
        // With fewer than two contacts nothing happens: no request is sent and no dialog is shown.
        if (contacts.size() > 1) {
            List<Long> groupContactList = new ArrayList<Long>();
            // Copied first because removeAll trims contacts further down; the copy keeps every id
            // for the request, while the caller's list is left modified.
            groupContactList.addAll(contacts);
            memberInfos = DbQueries.getWorkerInfosByUserId(contacts);
            memberCount = contacts.size();
            groupName = "";
            if (memberInfos.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < memberInfos.size(); i++) {
                    if (memberInfos.get(i).getFullname() != null && !memberInfos.get(i).getFullname().isEmpty()) {
                        // An 11-character, all-digit name is passed through ViewUtil.maskPhone
                        // instead of being shown as is.
                        if (memberInfos.get(i).getFullname().length() == 11 && (memberInfos.get(i).getFullname().trim()).matches("[0-9]+")) {
                            sb.append(ViewUtil.maskPhone(memberInfos.get(i).getFullname()));
                        } else {
                            sb.append(memberInfos.get(i).getFullname());
                        }
                        if (i != memberInfos.size() - 1) {
                            sb.append("、");
                        }
                        // At index 4 the name is cut with "...". Six named members give
                        // "A、B、C、D、E、..." and exactly five give "A、B、C、D、E...". The check runs
                        // only for named entries, so a nameless entry at index 4 does not cut.
                        if (i == 4) {
                            sb.append("...");
                            break;
                        }
                    }

                }
                groupName = sb.toString();
            }
            // Contacts without worker records are named from their user profiles, but only while
            // fewer than five worker records were found. Example: contacts [1,2,3] with a worker
            // record only for 1, named A. Contacts becomes [2,3], and profiles B and C give
            // "A、B、C".
            if (memberInfos.size() < contacts.size() && memberInfos.size() < 5) {
                List<Long> ids = new ArrayList<Long>();
                for (int i = 0; i < memberInfos.size(); i++) {
                    ids.add(memberInfos.get(i).getUserId());
                }
                contacts.removeAll(ids);
                List<UserInfo> userInfos = DbQueries.getUserInfos(contacts);
                if (userInfos.size() > 0) {
                    for (int i = 0; i < userInfos.size(); i++) {
                        if (userInfos.get(i).getName().length() == 11 && (userInfos.get(i).getName().trim()).matches("[0-9]+")) {
                            groupName += "、" + ViewUtil.maskPhone(userInfos.get(i).getName());
                        } else {
                            groupName += "、" + userInfos.get(i).getName();
                        }
                    }
                    // When no worker names were found groupName began empty, so the leading
                    // separator is removed.
                    if (groupName.startsWith("、")) {
                        groupName = groupName.substring(1);
                    }
                }
            }
			// This presenter is the callback, so the reply arrives in onResponseReceived.
			ProcessorRegistry.getOrCreateProcessor(GroupProcessor.class).createGroup(groupName, groupContactList, this);
            showDialogText("正在创建群组");
        }
    }

    @Override
    protected void onResponseReceived(Message2 response) throws Exception {
        super.onResponseReceived(response);
        // Only command 80 is handled; other commands are ignored after the base class has seen
        // them.
        switch (response.getCmd()) {
            case 80:
                boolean created = false;
                if (response.getData() != null) {
                    CreateGroupRes createGroupRes = JsonUtils.fromJson(response.getData(), CreateGroupRes.class);
                    // Success needs a parsed body with code 0; otherwise only the dialog is
                    // closed.
                    if (createGroupRes != null && createGroupRes.getCode() == 0) {
                        groupId = createGroupRes.getGroupId();
                        created = true;
                    }
                }
                dismissDialog();
                if (!created) {
                    break;
                }

                Toast.makeText(getContext(), R.string.create_group_success, Toast.LENGTH_SHORT).show();
                // The suffix is added only when createGroup recorded contacts; "A、B、C" with 3
                // contacts becomes "A、B、C(4人)".
                if (memberCount > 0) {
                    memberCount += 1;
                    groupName = groupName + "(" + memberCount + "人)";
                }

                // Hands the new group id and the final name to ChatActions.sendToContact.
                new ChatActions(getContext()).sendToContact(Long.valueOf(groupId), groupName, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStringResult(String result, final int errCode) {
        // The result text is ignored; only the error code is handled.
        handleErrorCode(errCode);
    }

    private void buildGroupConversations() {
        // A "群组" header row with chat type 0 comes first; every group then becomes a chat-type-2
        // entry.
        conversationList.clear();
        // Because the list is cleared first, each groups load replaces the list rather than adding
        // to it; with no groups the list stays empty with no header.
        if (groupList != null && groupList.size() > 0) {
            Conversation conversation;
            for (int i = 0; i < groupList.size(); i++) {
                conversation = new Conversation();
                if (i == 0) {
                    Conversation header = new Conversation();
                    header.setChatType(0);
                    header.setTargetName("群组");
                    conversationList.add(header);
                }
                conversation.setTargetId(groupList.get(i).getGroupId());
                conversation.setTargetAvatar(groupList.get(i).getLogo());
                conversation.setChatType(2);
                conversation.setTargetName(groupList.get(i).getName());
                conversationList.add(conversation);
            }
        }
    }

    /**
     * Appends the contacts section and never clears conversationList; the clear in
     * buildGroupConversations is what resets it.
     */
    private void buildWorkerConversations() {
        if (workerList != null && workerList.size() > 0) {
            List<Conversation> workerConversationList = new ArrayList<Conversation>();
            Conversation conversation;
            for (int i = 0; i < workerList.size(); i++) {
                conversation = new Conversation();
                // A "联系人" header row comes first; every worker becomes a chat-type-1 entry
                // keyed by user id.
                if (i == 0) {
                    Conversation header = new Conversation();
                    header.setChatType(0);
                    header.setTargetName("联系人");
                    workerConversationList.add(header);
                }
                conversation.setTargetId(workerList.get(i).getUserId());
                conversation.setTargetAvatar(workerList.get(i).getUserAvatar());
                conversation.setChatType(1);
                conversation.setTargetName(workerList.get(i).getFullname());
                workerConversationList.add(conversation);
            }

            for (Iterator<Conversation> iterator = workerConversationList.iterator(); iterator.hasNext(); ) {
                Conversation workerConversation = iterator.next();
                // Entries equal, per Conversation.equals, to one already in the list are dropped
                // before appending.
                if (conversationList.contains(workerConversation)) {
                    iterator.remove();
                }
            }
            conversationList.addAll(workerConversationList);
        }
    }

    /**
     * Returns the live list, not a copy; it changes whenever the loader chain reruns.
     */
    public List<Conversation> getConversationList() {
        return conversationList;
    }

    /**
     * Reads the visible worker ids stored for a corp under the preference key "ins" plus the id,
     * e.g. "ins42". Returns an empty array when nothing is stored or the stored reply has no
     * extend object.
     */
    public String[] getInstitutionWorkerIds(Long organizationId) {
        String[] workerIds = new String[0];
        String jsonString = PreferenceStore.getInstance(AppContextHolder.getContext()).getString("ins" + organizationId);
        if (jsonString != null) {
            GetInstitutionVisibleRes getInstitutionVisibleRes = JsonUtils.fromJson(jsonString, GetInstitutionVisibleRes.class);
            if (getInstitutionVisibleRes.getExtendObject() != null) {
                workerIds = getInstitutionVisibleRes.getExtendObject().getWids();
            }
        }
        return workerIds;
    }

    /**
     * 将同事列表中没有的好友补充进去，并生成联系人会话列表
     */
    public void loadRosterWorkers() {
        List<Long> workerIds = new ArrayList<Long>();
        List<Long> rosterIds = new ArrayList<Long>();
        if (rosterList != null && rosterList.size() > 0) {
            List<com.solvinia.chat.bean.RosterInfo> list = toRosterInfos(rosterList);

            for (int i = 0; i < workerList.size(); i++) {
                workerIds.add(workerList.get(i).getUserId());
            }

            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getRoster() != null) {
                    rosterIds.add(list.get(i).getRoster().getRosterUserId());
                }
            }

            // Roster user ids already held by a worker are removed, so each remaining id becomes
            // one new WorkerInfo built from its roster entry.
            rosterIds.removeAll(workerIds);
            if (rosterIds.size() > 0) {
                for (int i = 0; i < rosterIds.size(); i++) {
                    for (int j = 0; j < list.size(); j++) {
                        if (list.get(j).getRoster() != null
                                && rosterIds.get(i) == list.get(j).getRoster().getRosterUserId()) {
                            WorkerInfo workerInfo = new WorkerInfo();
                            workerInfo.setUserId(list.get(j).getRoster().getRosterUserId());
                            workerInfo.setUserAvatar(list.get(j).getRoster().getUserAvatar());
                            workerInfo.setFullname(list.get(j).getRoster().getRosterDisplayName());
                            workerInfo.setNamePinying(list.get(j).getNamePinying());
                            workerInfo.setSectionText(list.get(j).getSectionText());
                            workerInfo.setSectionType(list.get(j).getSectionType());

                            // Added to the shared static workerList, so these entries stay until
                            // the next non-empty worker load replaces the list.
                            workerList.add(workerInfo);
                            break;
                        }
                    }
                }

            }
        }
        // Runs even with no rosters, so the contacts section is always rebuilt from workerList.
        buildWorkerConversations();
    }

    /**
     * Delegates to RosterInfo.transformFromRosterList; the result supplies the pinyin and section
     * fields copied into each synthesized worker.
     */
    public List<RosterInfo> toRosterInfos(List<Roster> rosterList) {
        return RosterInfo.transformFromRosterList(rosterList);
    }
}
