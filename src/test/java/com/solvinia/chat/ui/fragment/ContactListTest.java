/*
 * Logs in against a StubServer, switches to the social tab and opens the contacts screen. It polls
 * the list until the friend row arrives, then looks for the group-count and company rows. Each
 * assertion uses the list's rows as its failure message.
 */
package com.solvinia.chat.ui.fragment;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.huhoochat.R;
import com.solvinia.chat.ui.activity.ActSolviniaContact;
import com.solvinia.chat.ui.activity.ActSolviniaMain;
import com.solvinia.host.Online;
import com.solvinia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The address book, opened from the chat list: friends, groups, companies and friend requests.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactListTest {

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

	@Test
	public void theAddressBookShowsFriendsGroupsAndCompanies() throws Exception {
		ActSolviniaMain main = Online.logIn("alice", "alice123");
		main.findViewById(R.id.tab_social).performClick();
		// Runs pending work for a while so the tab switch settles before the contacts entry is
		// clicked.
		Online.run(300);
		main.findViewById(R.id.id_contact).performClick();
		ActSolviniaContact contacts = Online.next(main, ActSolviniaContact.class);
		final ListView list = (ListView) contacts.findViewById(R.id.listview);
		// Friends load from the server, so the row is polled for within runUntil's limit instead
		// of being read once.
		assertTrue(Online.rows(list), Online.runUntil(3000, () -> Online.rowOf(list, "Bob") >= 0));
		assertTrue(Online.rows(list), Online.rowOf(list, "群组 ( 1 )") >= 0);
		assertTrue(Online.rows(list), Online.rowOf(list, "Solvinia Demo Co., Ltd.") >= 0);
		// the letter headers carry only their letter
		assertTrue(Online.rows(list), Online.rowOf(list, "Depart") < 0);
		// no friend request: no badge on the new friends entry
		assertTrue(contacts.findViewById(R.id.tv_unread_count).getVisibility() != View.VISIBLE);
	}
}
