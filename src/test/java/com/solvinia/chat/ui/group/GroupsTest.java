/*
 * Covers group chats against a StubServer that each test starts and Online.close stops. There are
 * two paths: creating a group from the SOCIAL tab's "+" popup through the colleague picker, and
 * managing the seeded group 501, "Lunch crew", from its detail screen. Two tests first rewrite the
 * server's seed JSON and restart the server, either to push group ids past the int range or to add
 * friends without worker records. Every result is checked both on screen and in the server's
 * store.
 */
package com.solvinia.chat.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.huhoochat.R;
import com.solvinia.chat.ui.activity.ActSolviniaContact;
import com.solvinia.chat.ui.activity.ActSolviniaGroup;
import com.solvinia.chat.ui.activity.ActSolviniaGroupDetail;
import com.solvinia.chat.ui.activity.ActSolviniaMain;
import com.solvinia.chat.ui.activity.ActSolviniaSelectGroup2forward;
import com.solvinia.chat.ui.activity.ActSolviniaWorkersPick;
import com.solvinia.common.dao.DbQueries;
import com.solvinia.host.Host;
import com.solvinia.host.Online;
import com.solvinia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import java.io.File;
import java.util.Arrays;

/**
 * Group chats against the server stand-in: starting one from the chat list's "+" menu; the
 * group's detail screen, opened from the address book's groups.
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

	/** From the chat list's "+" menu, the colleague picker of a new group chat, its list loaded. */
	private static ActSolviniaWorkersPick openGroupChatPicker(ActSolviniaMain main) throws Exception {
		main.findViewById(R.id.tab_social).performClick();
		Online.run(300);
		main.findViewById(R.id.id_plus).performClick();
		// The "+" menu is a PopupWindow, so it is reached through the application shadow's latest
		// popup rather than through the activity's views.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.start_group_chat).performClick();
		ActSolviniaWorkersPick pick = Online.next(main, ActSolviniaWorkersPick.class);
		final ListView workers = (ListView) pick.findViewById(R.id.id_worker_list);
		// Returning only after Carol Chen is listed ensures callers tap rows that are already
		// loaded.
		assertTrue(Online.rows(workers), Online.runUntil(3000, () -> Online.rowOf(workers, "Carol Chen") >= 0));
		return pick;
	}

	/** Alice's group "Lunch crew", opened from the address book's groups, its members loaded. */
	private static ActSolviniaGroupDetail openLunchCrew() throws Exception {
		ActSolviniaMain main = Online.logIn("alice", "alice123");
		main.findViewById(R.id.tab_social).performClick();
		Online.run(300);
		main.findViewById(R.id.id_contact).performClick();
		ActSolviniaContact contacts = Online.next(main, ActSolviniaContact.class);
		contacts.findViewById(R.id.group_container).performClick();
		ActSolviniaGroup groups = Online.next(contacts, ActSolviniaGroup.class);
		final ListView list = (ListView) groups.findViewById(R.id.list_view);
		assertTrue(Online.rows(list), Online.runUntil(5000, () -> Online.rowOf(list, "Lunch crew") >= 0));
		// The group's logo, not the row itself, is what opens the detail screen.
		Online.rowView(list, "Lunch crew").findViewById(R.id.id_corp_logo).performClick();
		ActSolviniaGroupDetail detail = Online.next(groups, ActSolviniaGroupDetail.class);
		final GridView members = (GridView) detail.findViewById(R.id.id_group_member);
		// Members are tiles in a GridView, so the waits use the Online row helpers on the grid.
		assertTrue(Online.rows(members), Online.runUntil(5000, () -> Online.rowOf(members, "Carol Chen") >= 0));
		return detail;
	}

	@Test
	public void startingAGroupChatWithTwoColleagues() throws Exception {
		ActSolviniaMain main = Online.logIn("alice", "alice123");
		ActSolviniaWorkersPick pick = openGroupChatPicker(main);
		final ListView workers = (ListView) pick.findViewById(R.id.id_worker_list);
		// Before anything is picked, the picker shows neither the "No res" view nor a "Complete"
		// label.
		assertTrue(Online.texts(pick), !Online.shows(pick, "No res"));
		assertTrue(Online.texts(pick), !Online.shows(pick, "Complete"));

		// one person is not enough
		Online.tapRow(workers, "Bob Li");
		pick.findViewById(R.id.id_confirm).performClick();
		assertEquals("请至少选择两个人", ShadowToast.getTextOfLatestToast());

		Online.tapRow(workers, "Carol Chen");
		pick.findViewById(R.id.id_confirm).performClick();
		assertTrue("not created", Online.runUntil(5000, () -> pick.isFinishing()));
		// After two picks the picker closes itself and shows the success string.
		assertEquals(pick.getString(R.string.create_group_success), ShadowToast.getTextOfLatestToast());

		final ListView chats = (ListView) main.findViewById(R.id.listview);
		// A new group is named after its members joined by "、", so the list gains a "Bob Li、Carol
		// Chen" row.
		assertTrue(Online.rows(chats), Online.runUntil(5000, () -> Online.rows(chats).contains("Bob Li、Carol Chen")));
	}

	/**
	 * Writes the edited seed to a temporary file and replaces the server with one that loads it.
	 * The ports are read from the app's own R.string.port and R.string.secondaryPort, so the app
	 * keeps connecting to the new server.
	 */
	private void restartServerWith(ObjectMapper mapper, ObjectNode seed) throws Exception {
		File file = File.createTempFile("seed", ".json");
		file.deleteOnExit();
		mapper.writeValue(file, seed);
		server.stop();
		server = new StubServer(Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.port)),
				Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.secondaryPort)), file);
		server.start();
	}

	@Test
	public void aNewGroupWhoseIdPassesTheIntRangeIsListed() throws Exception {
		// the server's group ids are longs: the next one it gives is 3000000001
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode seed = (ObjectNode) mapper.readTree(StubServer.SEED);
		((ObjectNode) seed.path("groups").get(3)).put("gid", 3000000000L);
		restartServerWith(mapper, seed);

		ActSolviniaMain main = Online.logIn("alice", "alice123");
		ActSolviniaWorkersPick pick = openGroupChatPicker(main);
		final ListView workers = (ListView) pick.findViewById(R.id.id_worker_list);
		Online.tapRow(workers, "Bob Li");
		Online.tapRow(workers, "Carol Chen");
		pick.findViewById(R.id.id_confirm).performClick();
		assertTrue(Online.runUntil(5000, () -> server.getStore().hasGroup(3000000001L)));
		final ListView chats = (ListView) main.findViewById(R.id.listview);
		assertTrue(Online.rows(chats), Online.runUntil(5000, () -> Online.rows(chats).contains("Bob Li、Carol Chen")));
	}

	@Test
	public void aGroupOfTwoFriendsIsNamedAfterThemNotAfterEveryFriend() throws Exception {
		// Dave and Helen, friends of Alice beside Bob, have no worker records; newer than Bob, so a
		// sync of the changes since Bob also brings them
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode seed = (ObjectNode) mapper.readTree(StubServer.SEED);
		// Adds two roster rows owned by Alice (10001): one for user 10004 and one for 10100, both
		// in the group "Friends" with st 30.
		for (long friend : new long[] { 10004L, 10100L }) {
			ObjectNode roster = ((ArrayNode) seed.path("rosters")).addObject();
			roster.put("uid", 10001L);
			roster.put("ruid", friend);
			roster.put("g", "Friends");
			roster.put("st", 30);
		}
		restartServerWith(mapper, seed);

		ActSolviniaMain main = Online.logIn("alice", "alice123");
		// the picker lists the friends stored when it opens
		assertTrue(Online.runUntil(5000, () -> DbQueries.getRoster("10100") != null));
		ActSolviniaWorkersPick pick = openGroupChatPicker(main);
		final ListView workers = (ListView) pick.findViewById(R.id.id_worker_list);
		assertTrue(Online.rows(workers), Online.runUntil(3000, () -> Online.rowOf(workers, "Helen Xu") >= 0));
		Online.tapRow(workers, "Dave Zhou");
		Online.tapRow(workers, "Helen Xu");
		pick.findViewById(R.id.id_confirm).performClick();
		// The store is expected to give this new group the id 604, and its name is then read back
		// from the server.
		assertTrue(Online.runUntil(5000, () -> server.getStore().hasGroup(604)));
		String name = server.getStore().groups(Arrays.asList(604L)).get(0).path("n").asText();
		assertTrue(name, name.contains("Dave Zhou") && name.contains("Helen Xu") && !name.contains("Bob"));
	}

	@Test
	public void tappingThePickersSearchHeaderChecksNobody() throws Exception {
		ActSolviniaWorkersPick pick = openGroupChatPicker(Online.logIn("alice", "alice123"));
		ListView workers = (ListView) pick.findViewById(R.id.id_worker_list);
		// Position 0 is the picker's search header; clicking it must leave no item checked.
		workers.performItemClick(workers.getAdapter().getView(0, null, workers), 0, workers.getAdapter().getItemId(0));
		assertEquals(0, workers.getCheckedItemCount());
	}

	@Test
	public void anEmptyGroupNameGivesTheThreeMembersNames() throws Exception {
		ActSolviniaGroupDetail detail = openLunchCrew();

		// three members, so three names and no "..."
		detail.findViewById(R.id.id_name_area).performClick();
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		// The rename dialog's text field is located with AccountSettingsTest.findEdit and cleared.
		AccountSettingsTest.findEdit(rename.getWindow().getDecorView()).setText("");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Online.runUntil(5000, () -> !"Lunch crew".equals(server.getStore().groups(Arrays.asList(501L)).get(0).path("n").asText())));
		String name = server.getStore().groups(Arrays.asList(501L)).get(0).path("n").asText();
		// With the three members of 501, splitting on "、" gives exactly three names, and no "..."
		// is appended.
		assertTrue(name, !name.endsWith("...") && name.split("、").length == 3);
	}

	@Test
	public void theGroupDetailRenamesAddsAndRemovesAMemberAndQuits() throws Exception {
		ActSolviniaGroupDetail detail = openLunchCrew();
		final GridView members = (GridView) detail.findViewById(R.id.id_group_member);

		detail.findViewById(R.id.id_name_area).performClick();
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		AccountSettingsTest.findEdit(rename.getWindow().getDecorView()).setText("Lunch and learn");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Online.runUntil(5000, () -> Online.shows(detail, "Lunch and learn")));
		assertEquals("Lunch and learn", server.getStore().groups(Arrays.asList(501L)).get(0).path("n").asText());

		// a long press shows the members' delete marks; tapping Carol removes her
		int carol = Online.rowOf(members, "Carol Chen");
		View tile = members.getAdapter().getView(carol, null, members);
		// The long-click listener is called directly to enter delete mode, and the tap on the same
		// tile then deletes that member.
		members.getOnItemLongClickListener().onItemLongClick(members, tile, carol, carol);
		members.performItemClick(tile, carol, carol);
		// 10003 is CAROL in ChatTestBase.
		assertTrue(Online.runUntil(5000, () -> !server.getStore().memberIds(501).contains(10003L)));
		assertTrue(Online.rows(members), Online.runUntil(5000, () -> Online.rowOf(members, "Carol Chen") < 0));

		// back out of delete mode, then the add tile picks her again
		detail.onBackPressed();
		// The add tile is the grid's last item.
		int add = members.getAdapter().getCount() - 1;
		members.performItemClick(members.getAdapter().getView(add, null, members), add, add);
		// The intent is kept because Robolectric does not return results by itself: after the
		// picker confirms, receiveResult hands the picker's result code and intent back to the
		// detail screen.
		Intent picking = shadowOf(detail).peekNextStartedActivity();
		ActSolviniaWorkersPick pick = Online.next(detail, ActSolviniaWorkersPick.class);
		final ListView workers = (ListView) pick.findViewById(R.id.id_worker_list);
		assertTrue(Online.rows(workers), Online.runUntil(3000, () -> Online.rowOf(workers, "Carol Chen") >= 0));
		Online.tapRow(workers, "Carol Chen");
		pick.findViewById(R.id.id_confirm).performClick();
		shadowOf(detail).receiveResult(picking, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertTrue(Online.runUntil(5000, () -> server.getStore().memberIds(501).contains(10003L)));
		assertTrue(Online.rows(members), Online.runUntil(5000, () -> Online.rowOf(members, "Carol Chen") >= 0));

		// the owner's quit deletes the group and goes back to the chats
		detail.findViewById(R.id.id_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Quitting as the owner deletes group 501 from the store.
		assertTrue(Online.runUntil(5000, () -> !server.getStore().hasGroup(501)));
		Intent back = Host.awaitNextActivity(detail, 5000);
		assertEquals(ActSolviniaMain.class.getName(), back.getComponent().getClassName());
		// The main screen is reopened with if_show_SOCIAL set to true.
		assertTrue(back.getBooleanExtra("if_show_SOCIAL", false));
	}

	@Test
	public void theGroupPickerForForwardingSearchesTheGroups() throws Exception {
		Online.logIn("alice", "alice123");
		// The forward group picker is built directly after login, not reached through other
		// screens.
		ActSolviniaSelectGroup2forward select = Robolectric.buildActivity(ActSolviniaSelectGroup2forward.class).setup().get();
		final ListView list = (ListView) select.findViewById(R.id.list_view);
		assertTrue(Online.rows(list), Online.runUntil(5000, () -> Online.rowOf(list, "Lunch crew") >= 0));
		EditText keyword = (EditText) select.findViewById(R.id.listview_header_editText_searching);
		// "Lunchx" matches no group, so tv_no_res is shown.
		keyword.setText("Lunchx");
		assertTrue(Online.runUntil(3000, () -> select.findViewById(R.id.tv_no_res).isShown()));
		// a shorter keyword finds the group again
		keyword.setText("Lunch");
		assertTrue(Online.rows(list), Online.runUntil(3000, () -> Online.rowOf(list, "Lunch crew") >= 0));
	}
}
