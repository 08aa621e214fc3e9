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
import com.solvinia.chat.ui.activity.ActSolviniaContact;
import com.solvinia.chat.ui.activity.ActSolviniaMain;
import com.solvinia.chat.ui.activity.ActSolviniaNotice;
import com.solvinia.chat.ui.activity.ActSolviniaProfile;
import com.solvinia.host.Online;
import com.solvinia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Friends against the server stand-in: answering a friend request from the new-friends list,
 * ending a friendship from the friend's profile and finding a user by phone.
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

	static ActSolviniaContact openContacts(ActSolviniaMain main) throws Exception {
		main.findViewById(R.id.tab_social).performClick();
		Online.run(300);
		main.findViewById(R.id.id_contact).performClick();
		return Online.next(main, ActSolviniaContact.class);
	}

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
		View item = list.getAdapter().getView(row, null, list);
		item.findViewById(R.id.id_confirm).performClick();

		assertTrue("no friend", Online.runUntil(5000, () -> isFriend(10004)));

		// the list opened again shows the request agreed
		contacts.findViewById(R.id.new_friends_container).performClick();
		ActSolviniaNotice again = Online.next(contacts, ActSolviniaNotice.class);
		final ListView answered = (ListView) again.findViewById(R.id.id_roster_notice_list);
		assertTrue(Online.rows(answered), Online.runUntil(3000, () -> Online.rowOf(answered, again.getString(R.string.agree)) >= 0));
	}

	@Test
	public void deletingAFriendFromTheProfile() throws Exception {
		ActSolviniaMain main = Online.logIn("alice", "alice123");
		ActSolviniaContact contacts = openContacts(main);
		final ListView list = (ListView) contacts.findViewById(R.id.listview);
		assertTrue(Online.rows(list), Online.runUntil(3000, () -> Online.rowOf(list, "Bob") >= 0));
		assertTrue(isFriend(10002));
		Online.rowView(list, "Bob").findViewById(R.id.id_avatar).performClick();
		ActSolviniaProfile profile = Online.next(contacts, ActSolviniaProfile.class);
		Online.run(500);
		profile.findViewById(R.id.id_friend_opt_delete).performClick();
		assertTrue("still a friend", Online.runUntil(5000, () -> !isFriend(10002)));
		assertTrue(Online.rows(list), Online.runUntil(3000, () -> Online.rowOf(list, "Bob") < 0));
	}

	@Test
	public void findingAFriendByPhoneOpensTheProfile() throws Exception {
		ActSolviniaContact contacts = openContacts(Online.logIn("alice", "alice123"));
		contacts.findViewById(R.id.id_plus).performClick();
		ActSolviniaAddFriends add = Online.next(contacts, ActSolviniaAddFriends.class);
		EditText phone = (EditText) add.findViewById(R.id.id_et_search);

		add.findViewById(R.id.id_search).performClick();
		assertEquals("请输入手机号码进行搜索", ShadowToast.getTextOfLatestToast());
		phone.setText("13900000009");
		add.findViewById(R.id.id_search).performClick();
		assertTrue(Online.runUntil(5000, () -> ShadowToast.showedToast("没有找到该用户")));
		assertNull(shadowOf(add).getNextStartedActivity());

		phone.setText("13800000004");
		add.findViewById(R.id.id_search).performClick();
		assertTrue(Online.runUntil(5000, () -> shadowOf(add).peekNextStartedActivity() != null));
		Intent profile = shadowOf(add).getNextStartedActivity();
		assertEquals(ActSolviniaProfile.class.getName(), profile.getComponent().getClassName());
		UserInfo dave = (UserInfo) profile.getSerializableExtra("user_info");
		assertEquals(10004, dave.getUserId());
		assertEquals("Dave Zhou", dave.getRealName());
	}
}
