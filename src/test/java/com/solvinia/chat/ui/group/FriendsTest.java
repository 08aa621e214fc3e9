package com.solvinia.chat.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.huhoochat.R;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.ui.activity.ActSolviniaAddFriends;
import com.solvinia.chat.ui.activity.ActSolviniaAddRoster;
import com.solvinia.chat.ui.activity.ActSolviniaContact;
import com.solvinia.chat.ui.activity.ActSolviniaMain;
import com.solvinia.chat.ui.activity.ActSolviniaNotice;
import com.solvinia.chat.ui.activity.ActSolviniaProfile;
import com.solvinia.chat.ui.fragment.FriendRequestFragment;
import com.solvinia.chat.ui.fragment.RosterSearchFragment;
import com.solvinia.host.Online;
import com.solvinia.stubserver.StubServer;

import org.codehaus.jackson.JsonNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Friends against the server stand-in: answering a friend request from the new-friends list,
 * ending a friendship from the friend's profile, finding a user by phone and asking to be friends.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer();
		server.start();
	}

	@After
	public void stopServer() throws Exception {
		Online.close(server);
	}

	/**
	 * The contacts button sits on the SOCIAL tab, so the tab is selected first and given 300 ms to
	 * settle.
	 */
	static ActSolviniaContact openContacts(ActSolviniaMain main) throws Exception {
		main.findViewById(R.id.tab_social).performClick();
		Online.run(300);
		main.findViewById(R.id.id_contact).performClick();
		return Online.next(main, ActSolviniaContact.class);
	}

	/**
	 * A friend is a row in the local roster table keyed by the user id. The result is true exactly
	 * when the query returns a row, and the cursor is closed in finally even if moveToFirst
	 * throws.
	 */
	static boolean isFriend(long userId) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(ChatUris.ROSTERS_URI, null,
				"_id=?", new String[] { String.valueOf(userId) }, null);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	@Test
	public void acceptingAFriendRequestMakesAFriend() throws Exception {
		ActSolviniaMain main = Online.logIn("alice", "alice123");
		ActSolviniaContact contacts = openContacts(main);
		contacts.findViewById(R.id.new_friends_container).performClick();
		ActSolviniaNotice notice = Online.next(contacts, ActSolviniaNotice.class);
		final ListView list = (ListView) notice.findViewById(R.id.id_roster_notice_list);
		assertTrue(Online.rows(list), Online.runUntil(3000, () -> Online.rowOf(list, "Hi Alice, we met at the fair") >= 0));
		int row = Online.rowOf(list, "Hi Alice, we met at the fair");
		// The row is built from the adapter's getView at that position, so its confirm button can
		// be clicked without finding the on-screen child.
		View item = list.getAdapter().getView(row, null, list);
		item.findViewById(R.id.id_confirm).performClick();

		// Confirming the request makes user 10004 a local friend. The search test below shows
		// 10004 to be Dave Zhou.
		assertTrue("no friend", Online.runUntil(5000, () -> isFriend(10004)));

		// the list opened again shows the request agreed
		contacts.findViewById(R.id.new_friends_container).performClick();
		ActSolviniaNotice again = Online.next(contacts, ActSolviniaNotice.class);
		final ListView answered = (ListView) again.findViewById(R.id.id_roster_notice_list);
		// After the confirm, the reopened list shows the request with the string resource
		// R.string.agree.
		assertTrue(Online.rows(answered), Online.runUntil(3000, () -> Online.rowOf(answered, again.getString(R.string.agree)) >= 0));
	}

	@Test
	public void deletingAFriendFromTheProfile() throws Exception {
		ActSolviniaMain main = Online.logIn("alice", "alice123");
		ActSolviniaContact contacts = openContacts(main);
		final ListView list = (ListView) contacts.findViewById(R.id.listview);
		assertTrue(Online.rows(list), Online.runUntil(3000, () -> Online.rowOf(list, "Bob") >= 0));
		// 10002 is BOB in ChatTestBase, a friend in the seed data before the deletion.
		assertTrue(isFriend(10002));
		Online.rowView(list, "Bob").findViewById(R.id.id_avatar).performClick();
		ActSolviniaProfile profile = Online.next(contacts, ActSolviniaProfile.class);
		// Gives the profile 500 ms to load, because its friend options depend on it.
		Online.run(500);
		profile.findViewById(R.id.id_friend_opt_delete).performClick();
		assertTrue("still a friend", Online.runUntil(5000, () -> !isFriend(10002)));
		// The contacts list that is still open also drops Bob's row.
		assertTrue(Online.rows(list), Online.runUntil(3000, () -> Online.rowOf(list, "Bob") < 0));
	}

	private static ActSolviniaAddFriends openAddFriends() throws Exception {
		ActSolviniaContact contacts = openContacts(Online.logIn("alice", "alice123"));
		contacts.findViewById(R.id.id_plus).performClick();
		return Online.next(contacts, ActSolviniaAddFriends.class);
	}

	/** Searches the phone and returns the screen that the search started, once it started one. */
	private static Intent search(ActSolviniaAddFriends add, String phone) throws Exception {
		((EditText) add.findViewById(R.id.id_et_search)).setText(phone);
		add.findViewById(R.id.id_search).performClick();
		// peekNextStartedActivity leaves the intent queued, so the wait can poll it repeatedly.
		// getNextStartedActivity then removes it from the queue.
		assertTrue(Online.runUntil(5000, () -> shadowOf(add).peekNextStartedActivity() != null));
		return shadowOf(add).getNextStartedActivity();
	}

	@Test
	public void findingAFriendByPhoneOpensTheProfile() throws Exception {
		ActSolviniaAddFriends add = openAddFriends();
		EditText phone = (EditText) add.findViewById(R.id.id_et_search);

		add.findViewById(R.id.id_search).performClick();
		// Searching with an empty field only shows a toast.
		assertEquals("请输入手机号码进行搜索", ShadowToast.getTextOfLatestToast());
		phone.setText("13900000009");
		add.findViewById(R.id.id_search).performClick();
		assertTrue(Online.runUntil(5000, () -> ShadowToast.showedToast("没有找到该用户")));
		// An unknown number also ends at a toast and starts no screen.
		assertNull(shadowOf(add).getNextStartedActivity());

		Intent profile = search(add, "13800000004");
		assertEquals(ActSolviniaProfile.class.getName(), profile.getComponent().getClassName());
		// The profile screen receives the found user as a serializable extra under "user_info".
		UserInfo dave = (UserInfo) profile.getSerializableExtra("user_info");
		assertEquals(10004, dave.getUserId());
		assertEquals("Dave Zhou", dave.getRealName());
	}

	private static boolean requestStored(long to, String verify) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(ChatUris.ROSTER_REQUEST_URI, null,
				"_to_user_id=?", new String[] { String.valueOf(to) }, null);
		try {
			// Only the first stored request to that user is compared, by its _verify_message
			// column.
			return cursor.moveToFirst() && verify.equals(cursor.getString(cursor.getColumnIndex("_verify_message")));
		} finally {
			cursor.close();
		}
	}

	@Test
	public void aFriendRequestIsSentStoredAndItsScreenClosed() throws Exception {
		ActSolviniaAddFriends add = openAddFriends();
		// Robolectric does not launch started activities, so the profile screen is built from the
		// intent that the search returned.
		ActSolviniaProfile profile = Robolectric.buildActivity(ActSolviniaProfile.class,
				search(add, "13800000004")).setup().get();
		Online.run(500);
		profile.findViewById(R.id.id_friend_opt_add).performClick();
		ActSolviniaAddRoster roster = Online.next(profile, ActSolviniaAddRoster.class);
		Online.run(300);
		// The add screen shows its steps as fragments: first the verify message in
		// RosterSearchFragment, then the remark in FriendRequestFragment.
		View verify = fragment(roster, RosterSearchFragment.class).getView();
		((EditText) verify.findViewById(R.id.id_add_roster_msg)).setText("Hi Dave, Alice here");
		verify.findViewById(R.id.id_confirm).performClick();
		Online.run(300);
		View request = fragment(roster, FriendRequestFragment.class).getView();
		((EditText) request.findViewById(R.id.id_remark)).setText("Dave from the fair");
		request.findViewById(R.id.id_confirm).performClick();

		assertTrue("not closed", Online.runUntil(5000, () -> roster.isFinishing()));
		assertTrue("not stored", Online.runUntil(3000, () -> requestStored(10004, "Hi Dave, Alice here")));
		// Takes entry 1 of the store's requests for user 10004, with the arguments 0 and 50, as
		// the request just sent, and checks that the typed remark and an empty group reached the
		// server.
		JsonNode sent = server.getStore().rosterRequests(10004, 0, 50).get(1);
		assertEquals("Dave from the fair", sent.path("remark").asText());
		assertEquals("", sent.path("group").asText());
	}

	/**
	 * Gives the first attached fragment of the wanted type, and fails the test if none is
	 * attached.
	 */
	private static <T> T fragment(ActSolviniaAddRoster roster, Class<T> type) {
		for (Object f : roster.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}
}
