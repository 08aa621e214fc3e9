/*
 * Feeds the roster-request notice list. A loader reads notices newest first by _stamp, hands them
 * to the fragment, and asks UserInfoProcessor for senders without cached info. Requests are marked
 * read when state is restored and again on pause. handleRequest sends a HandleRosterRequestReq
 * through RosterRequestProcessor with this presenter as the reply target.
 */
package com.solvinia.chat.ui.group;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.android.ui.controller.LoaderController;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.RosterNotice;
import com.solvinia.chat.bean.roster.HandleRosterRequestReq;
import com.solvinia.chat.processor.RecentContactProcessor;
import com.solvinia.chat.processor.RosterRequestProcessor;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.ui.fragment.RosterNoticeFragment;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class RosterRequestPresenter  extends LoaderController<RosterNoticeFragment> {
	
	private LoaderManager.LoaderCallbacks<Cursor> rosterRequestCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return new CursorLoader(getContext(),
					ChatUris.ROSTER_REQUEST_NOTICE_URI, null, null, null, "_stamp DESC ");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			List<RosterNotice> rosters = BaseBeanDB.readListFromCursor(data,
					new RosterNotice());

			// The fragment receives the full list before any user info is requested.
			getFragment().setNotices(rosters);
			List<Long> unknown = new ArrayList<Long>();
			for (RosterNotice roster : rosters) {
				if (roster.isNoUserInfo()) {
					// Keyed by the sender id, since a notice comes from another user.
					unknown.add(roster.getFromUserId());
				}
			}

			if (!unknown.isEmpty()) {
				ProcessorRegistry
						.getOrCreateProcessor(UserInfoProcessor.class)
						.getUserInfos(unknown, null);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};

	@Override
	public void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		initLoader(R.id.id_loader_rosters_request, null, rosterRequestCallbacks);
		markRequestsRead();
	}
	

	@Override
	public void onPause() {
		// Clearing here as well covers notices that arrived while the screen was showing.
		markRequestsRead();
	}

	/**
	 * Clears the unread count of the recent-contact entry addressed by arguments -1L and -1.
	 */
	private void markRequestsRead() {
		ProcessorRegistry
		.getOrCreateProcessor(RecentContactProcessor.class).clearUnreadByTarget(-1L, -1);
	}

	public void handleRequest(final HandleRosterRequestReq req) {
		// The dialog shown here is closed in onResponseReceived once the base class has handled the reply.
		showDialogById(R.string.roster_request_handle);
		ProcessorRegistry.getOrCreateProcessor(RosterRequestProcessor.class).handleRosterRequest(req, this);
	}

	@Override
	protected void onResponseReceived(Message2 msg) throws Exception {
		super.onResponseReceived(msg);
		dismissDialog();
	}
	
	
}
