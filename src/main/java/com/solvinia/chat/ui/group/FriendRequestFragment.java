/*
 * Variant of the friend-detail controller that first looks up the newest roster request sent by
 * the viewed user, ordered by _stamp. A pending request is stored and shown through
 * setPendingRequest. Otherwise, or when no request exists, it falls back to the parent's
 * roster-status check.
 */
package com.solvinia.chat.ui.group;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.solvinia.chat.bean.RosterNotice;
import com.solvinia.chat.bean.roster.RosterRequest;
import com.solvinia.chat.provider.ChatUris;
import com.huhoochat.R;

public class FriendRequestFragment extends FriendDetailFragment {

	@Override
	protected void loadFriendStatus() {
		initLoader(R.id.id_loader_roster_req_single, null,
				rosterRequestLoaderCallbacks);
	}

	private LoaderCallbacks<Cursor> rosterRequestLoaderCallbacks = new LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			return new CursorLoader(getContext(), ChatUris.ROSTER_REQUEST_URI,
					null, "_from_user_id=?",
					new String[] {
						String.valueOf(getUserInfo().getUserId())
					}, "_stamp DESC LIMIT 1");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			if (data != null && data.moveToFirst()) {
				RosterRequest request = (RosterRequest) new RosterNotice().readFromCursor(data);
				// The request is stored even when it is not pending, so getRosterRequest returns
				// the latest request for accept or reject.
				setRosterRequest(request);
				// status 1: request still pending
				if (request != null && request.getStatus() == 1L) {
					getFragment().setPendingRequest(request.getRequestId());
				} else {
					// Reaches the parent's loadFriendStatus explicitly, because the plain call
					// would re-enter this override.
					FriendRequestFragment.super.loadFriendStatus();
				}
			} else {
				FriendRequestFragment.super.loadFriendStatus();
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};
}
