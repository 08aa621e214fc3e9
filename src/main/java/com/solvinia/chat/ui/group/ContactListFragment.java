/*
 * Drives a contact list view from four cursor loaders, one for each of these content URIs:
 * rosters, corps, groups and conversations. All four loaders are started in onRestoreState. Each
 * callback turns its cursor into beans with BaseBeanDB.readListFromCursor and pushes the result
 * into the view returned by getFragment(). When rosters lack user info, their ids are sent to
 * UserInfoProcessor in one batch. onResponseReceived does nothing here.
 */
package com.solvinia.chat.ui.group;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.android.ui.controller.LoaderController;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.Conversation;
import com.solvinia.chat.bean.corp.Corp;
import com.solvinia.chat.bean.group.Group;
import com.solvinia.chat.bean.roster.Roster;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.android.app.UserSession;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class ContactListFragment extends LoaderController<com.solvinia.chat.ui.fragment.ContactListFragment> {
	/**
	 * Loads every roster row with no selection or sort order. The loader can deliver a new cursor
	 * whenever the data changes, so this callback may run many times.
	 */
	private LoaderCallbacks<Cursor> rosterLoader = new LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return new CursorLoader(getContext(), ChatUris.ROSTERS_URI, null, null, null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			List<Roster> rosters = BaseBeanDB.readListFromCursor(data, new Roster());
			// A null list leaves the view as it was and also skips the user info request.
			if (rosters == null) {
				return;
			}
			getFragment().setRosters(rosters);
			
			// 缺少userinfo
			List<Long> userIds = new ArrayList<Long>();
			// Collects the user ids of rosters that lack user info so they can all be fetched in
			// one call.
			for (Roster roster : rosters) {
				if (roster.isNoUserInfo()) {
					userIds.add(roster.getRosterUserId());
				}
			}
			
			// Skipped when every roster already has user info. The second argument is null, so no
			// callback is registered for the reply.
			if (!userIds.isEmpty()) {
				UserInfoProcessor userInfoProcessor = ProcessorRegistry.getOrCreateProcessor(UserInfoProcessor.class);
				userInfoProcessor.getUserInfos(userIds, null);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
		
	};
	/**
	 * Loads every corp row. A null list leaves the corps already shown in place.
	 */
	private LoaderCallbacks<Cursor> corpLoader = new LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return new CursorLoader(getContext(), ChatUris.CORPS_URI, null, null, null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			List<Corp> corps = BaseBeanDB.readListFromCursor(data, new Corp());
			if (corps != null) {
				getFragment().setCorps(corps);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
		
	};
	
	/**
	 * Only the number of groups reaches the view, and a null list is reported as zero groups.
	 */
	private LoaderCallbacks<Cursor> groupLoader = new LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return new CursorLoader(getContext(), ChatUris.GROUPS_URI, null, null, null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			List<Group> groups = BaseBeanDB.readListFromCursor(data, new Group());
			int cnt = groups != null ? groups.size() : 0;
			getFragment().setGroupCount(cnt);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
		
	};
	
	/**
	 * Sorted newest first by _stamp, so the first matching notice conversation below is the most
	 * recent one.
	 */
	private LoaderCallbacks<Cursor> conversationRequestLoader = new LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return new CursorLoader(getContext(), ChatUris.CONVERSATIONS_URI, 
					null, null, null, "_stamp DESC");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			List<Conversation> conversations = BaseBeanDB.readListFromCursor(data, new Conversation());
			if (null != conversations && conversations.size() > 0) {
				for (Conversation conversation : conversations) {
					// Takes the first notice conversation that was not sent by the current user
					// and shows its unread count as the friend request count. The return ends the
					// search there. When no conversation matches, setUnreadCount is never called
					// and the view keeps its old count.
					if (conversation.isNoticeMessage() && conversation.getFrom() != UserSession.getInstance().getUserId()) {
						//请求加好友
						int friendRequestCount = (int) conversation.getUnreadCount(); 
						getFragment().setUnreadCount(friendRequestCount);
						return;
					}
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
		
	};
	
	@Override
	public void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		// Each loader uses its own resource id, so the four loads and their callbacks stay
		// independent of one another.
		initLoader(R.id.id_loader_rosters, null, rosterLoader);
		initLoader(R.id.id_loader_corps_contact, null, corpLoader);
		initLoader(R.id.id_loader_groups, null, groupLoader);
		initLoader(R.id.id_loader_conversations_roster_request, null, conversationRequestLoader);
	}

	@Override
	protected void onResponseReceived(Message2 message) throws Exception {
	}

}
