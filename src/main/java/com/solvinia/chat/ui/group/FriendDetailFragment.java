/*
 * Drives the detail screen for another user's profile. Once setUserInfo has supplied a user,
 * restoring state starts a cursor loader that reads that user's profile merged with worker rows.
 * For anyone other than the signed-in user it also starts a roster lookup and asks the server for
 * the user's info. Results are pushed to the PersonDetailFragment through setUserInfo and
 * setFriendState. Deleting a friend or answering a friend request shows a progress dialog and
 * passes this controller to a processor, and a received response then closes the dialog and leaves
 * the screen.
 */
package com.solvinia.chat.ui.group;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.controller.LoaderController;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.bean.roster.HandleRosterRequestReq;
import com.solvinia.chat.bean.roster.RosterRequest;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.processor.RosterProcessor;
import com.solvinia.chat.processor.RosterRequestProcessor;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.ui.fragment.PersonDetailFragment;
import com.huhoochat.R;

public class FriendDetailFragment extends LoaderController<PersonDetailFragment>{
	
	/**
	 * Corporation filter for the profile query; 0 means the query applies no corp condition.
	 */
	private long corpId;
	
	private UserInfo userInfo;
	private RosterRequest rosterRequest;

	@Override
	public void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
        // Without a user there is nothing to query, and each loader below builds its selection
        // arguments from userInfo.
        if (userInfo!=null) {
        	initLoader(R.id.id_loader_user_info_single, null, userInfoLoaderCallbacks);
        	loadFriendStatus();
        }
	}
	
	/**
	 * Skips the roster check when the profile shown is the signed-in user's own. Subclasses may
	 * override this, and FriendRequestFragment calls back into this version when it finds no
	 * pending request.
	 */
	protected void loadFriendStatus() {
		if (userInfo == null || UserSession.getInstance().getUserId() != userInfo.getUserId()) {
			initLoader(R.id.id_loader_roster_single, null,
					friendStatusLoaderCallbacks);
			if (userInfo != null) {
				// Asks the server for this user's info in addition to the local cursor query.
				ProcessorRegistry.getOrCreateProcessor(
						UserInfoProcessor.class)
						.getUserInfos(userInfo.getUserId(), null);
			}
		}
	}
	
	public void setUserInfo(UserInfo userInfo, long corpId) {
		this.userInfo = userInfo;
		this.corpId = corpId;
	}
	
	public UserInfo getUserInfo() {
		return userInfo;
	}
	
	public RosterRequest getRosterRequest() {
		return rosterRequest;
	}
	
	public void setRosterRequest(RosterRequest rosterRequest) {
		this.rosterRequest = rosterRequest;
	}
	
    /**
     * Treats the user as a friend when any roster row has _id equal to the user id: setFriendState
     * gets true if the cursor has a first row, false if it is null or empty.
     */
    private LoaderCallbacks<Cursor> friendStatusLoaderCallbacks = new LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// The sort string ends in LIMIT 1, so at most one row comes back, the most recently
			// updated.
			return new CursorLoader(getContext(), ChatUris.ROSTERS_URI, null,
					"_id=?", new String[] { String.valueOf(userInfo.getUserId()) }, 
					"_updates_tamp DESC LIMIT 1");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			getFragment()
					.setFriendState(data != null && data.moveToFirst());
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	}; 
	
	private LoaderCallbacks<Cursor> userInfoLoaderCallbacks  = new LoaderCallbacks<Cursor>() {

		// Limits the fallback server fetch to once per callbacks object, however many empty
		// results the loader delivers.
		private boolean fetchRequested = false;
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader cursorLoader;
			if (corpId != 0) {
				// Unions a worker-led join with a user-led join so a row is found whether the id
				// is in _workers, in _user_info or in both; GROUP BY _q_id collapses the union to
				// one row per id.
				String sql = "SELECT * FROM ( "
						+ " SELECT w._w_user_id as _q_id, w._name, w._corp_id, u.* from _workers w LEFT JOIN _user_info u ON w._w_user_id = u._id WHERE w._w_user_id = ? AND w._corp_id = ? "
						+ " UNION " 
						+ " SELECT u._id as _q_id, w._name,  w._corp_id, u.* from _user_info u LEFT JOIN _workers w ON w._w_user_id = u._id WHERE u._id = ? AND w._corp_id = ? "
						+ " ) GROUP BY _q_id"; 
				// The final argument, normally the sort order, carries USERS_INFO_URI as a string;
				// the four arguments fill the placeholders in the order user id, corp, user id,
				// corp.
				cursorLoader = new CursorLoader(getContext(),
						ChatUris.RAW_SQL_URI, null,
						sql,
						new String[] { String.valueOf(userInfo.getUserId()), String.valueOf(corpId),
									   String.valueOf(userInfo.getUserId()), String.valueOf(corpId)},
										ChatUris.USERS_INFO_URI.toString());
			} else {
				// The same union without the corp condition, so both placeholders take the user
				// id.
				String sql = "SELECT * FROM ( "
						+ " SELECT w._w_user_id as _q_id, w._name, u.* from _workers w LEFT JOIN _user_info u ON w._w_user_id = u._id WHERE w._w_user_id = ? "
						+ " UNION " 
						+ " SELECT u._id as _q_id, w._name, u.* from _user_info u LEFT JOIN _workers w ON w._w_user_id = u._id WHERE u._id = ? "
						+ " ) GROUP BY _q_id"; 
				cursorLoader = new CursorLoader(getContext(),
						ChatUris.RAW_SQL_URI, null,
						sql,
						new String[] { String.valueOf(userInfo.getUserId()), String.valueOf(userInfo.getUserId())},
										ChatUris.USERS_INFO_URI.toString());
			}
			return cursorLoader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			UserInfo nUserInfo = null;
			if (data != null && data.moveToFirst()) {
				// Worker and user fields are both read from the same joined row.
				WorkerInfo workerInfo = (WorkerInfo) new WorkerInfo().readFromCursor(data);
				nUserInfo = (UserInfo) new UserInfo().readFromCursor(data);
				if(nUserInfo!=null){
					// Falls back to the worker's full name when the profile has no real name; an
					// empty real name plus a worker full name shows that full name.
					if(TextUtils.isEmpty(nUserInfo.getRealName())){
						nUserInfo.setRealName(workerInfo.getFullname());
					}
					getFragment().setUserInfo(nUserInfo);					
				}
			} else if (!fetchRequested) {
				fetchRequested = true;
				ProcessorRegistry.getOrCreateProcessor(
						UserInfoProcessor.class)
						.getUserInfos(userInfo.getUserId(), null);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};
	private LoaderCallbacks<Cursor> rosterCheckLoaderCallbacks  = new LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader cursorLoader;
			if (corpId != 0) {
				cursorLoader = new CursorLoader(getContext(),
						ChatUris.WORKERS_URI, null,
						"_w_user_id=? AND _corp_id =? ",
						new String[] { String.valueOf(userInfo.getUserId()), String.valueOf(corpId) }, null);
			} else {
				cursorLoader = new CursorLoader(getContext(),
						ChatUris.WORKERS_URI, null,
						"_w_user_id=?",
						new String[] { String.valueOf(userInfo.getUserId())}, null);
			}
			return cursorLoader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			if (data != null && data.moveToFirst()) {
				WorkerInfo worker = (WorkerInfo) new WorkerInfo().readFromCursor(data);
				if(worker!=null){
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};

	/**
	 * Shows a progress dialog, then asks the roster processor to remove the room's roster entry,
	 * with this controller as the response target and hasVisibleCorp forwarded as a flag.
	 */
	public void deleteFriend(long roomId) {
		showDialogById(R.string.delete_friend);
		ProcessorRegistry.getOrCreateProcessor(
				RosterProcessor.class)
				.removeRosterSilently(roomId, this, getFragment().hasVisibleCorp());
	}

	@Override
	protected void onResponseReceived(Message2 message) throws Exception {
		// Closes the progress dialog opened by deleteFriend or the request handlers, then opens
		// the social home when no corp is visible, or finishes the activity otherwise.
		dismissDialog();
		if (!getFragment().hasVisibleCorp()) {
			getFragment().openSocialHome();
		} else {
			getFragment().getActivity().finish();
		}
	}

	/**
	 * Does nothing when rosterRequest is null, so no dialog appears. Otherwise it sends a
	 * HandleRosterRequestReq with the value 1 and two empty strings.
	 */
	public void acceptFriendRequest(long userId, RosterRequest rosterRequest) {
		if (rosterRequest != null) {
			showDialogById(R.string.accept_friend_req);
			HandleRosterRequestReq req = new HandleRosterRequestReq(userId,
					rosterRequest, 1,
					"", "");
			ProcessorRegistry
					.getOrCreateProcessor(
							RosterRequestProcessor.class)
					.handleRosterRequest(req, this);
		}
	}

	/**
	 * Same as acceptFriendRequest, except that the request carries the value 2.
	 */
	public void rejectFriendRequest(long userId, RosterRequest rosterRequest) {
		if (rosterRequest != null) {
			showDialogById(R.string.reject_friend_req);
			HandleRosterRequestReq req = new HandleRosterRequestReq(userId,
					rosterRequest, 2,
					"", "");
			ProcessorRegistry
					.getOrCreateProcessor(
							RosterRequestProcessor.class)
					.handleRosterRequest(req, this);
		}
	}

}
