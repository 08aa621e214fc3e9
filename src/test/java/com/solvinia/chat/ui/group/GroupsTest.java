package com.solvinia.chat.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;

import com.huhoochat.R;
import com.solvinia.chat.ui.activity.ActSolviniaMain;
import com.solvinia.chat.ui.activity.ActSolviniaWorkersPick;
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
 * Group chats against the server stand-in: starting one from the chat list's "+" menu.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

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
	public void startingAGroupChatWithTwoColleagues() throws Exception {
		ActSolviniaMain main = Online.logIn("alice", "alice123");
		main.findViewById(R.id.tab_social).performClick();
		Online.run(300);
		main.findViewById(R.id.id_plus).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.start_group_chat).performClick();
		ActSolviniaWorkersPick pick = Online.next(main, ActSolviniaWorkersPick.class);
		final ListView workers = (ListView) pick.findViewById(R.id.id_worker_list);
		assertTrue(Online.rows(workers), Online.runUntil(3000, () -> Online.rowOf(workers, "Carol Chen") >= 0));

		// one person is not enough
		Online.tapRow(workers, "Bob Li");
		pick.findViewById(R.id.id_confirm).performClick();
		assertEquals("请至少选择两个人", ShadowToast.getTextOfLatestToast());

		Online.tapRow(workers, "Carol Chen");
		pick.findViewById(R.id.id_confirm).performClick();
		assertTrue("not created", Online.runUntil(5000, () -> pick.isFinishing()));
		assertEquals(pick.getString(R.string.create_group_success), ShadowToast.getTextOfLatestToast());

		final ListView chats = (ListView) main.findViewById(R.id.listview);
		assertTrue(Online.rows(chats), Online.runUntil(5000, () -> Online.rows(chats).contains("Bob Li、Carol Chen")));
	}
}
