/*
 * Walks a company's address book through the Online helpers: Alice logs in and opens her contacts,
 * taps the company row to open its members screen, and then taps a department row to open that
 * department's workers. Each wait polls with Online.runUntil, and Online.texts or Online.rows
 * supplies the failure message.
 */
package com.solvinia.chat.ui.group;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.solvinia.chat.ui.activity.ActSolviniaContact;
import com.solvinia.chat.ui.activity.ActSolviniaCorpMembers;
import com.solvinia.chat.ui.activity.ActSolviniaDeptWorker;
import com.solvinia.host.Online;
import com.solvinia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A company's members from the address book: the colleagues of Alice's department, the top
 * departments, and a department's workers.
 */
@RunWith(RobolectricTestRunner.class)
public class CorpMembersTest {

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

	/** The list that shows the text. */
	private static ListView listShowing(Activity activity, String text) {
		// Climbs the parents from the view showing the text until it reaches a ListView. It gives
		// null when the text is not shown or when no ancestor is a list.
		View view = Online.find(activity.getWindow().getDecorView(), text);
		while (view != null && !(view instanceof ListView)) {
			view = (View) view.getParent();
		}
		return (ListView) view;
	}

	@Test
	public void corpMembersAndADepartmentsWorkersAreListed() throws Exception {
		ActSolviniaContact contacts = FriendsTest.openContacts(Online.logIn("alice", "alice123"));
		ListView list = (ListView) contacts.findViewById(com.huhoochat.R.id.listview);
		assertTrue(Online.rows(list), Online.runUntil(3000, () -> Online.rowOf(list, "Solvinia Demo Co., Ltd.") >= 0));
		Online.rowView(list, "Solvinia Demo Co., Ltd.").performClick();
		ActSolviniaCorpMembers members = Online.next(contacts, ActSolviniaCorpMembers.class);

		assertTrue(Online.texts(members), Online.runUntil(5000, () -> Online.shows(members, "Carol Chen")
				&& Online.shows(members, "Research and Development") && Online.shows(members, "Sales")));
		// Bob Li is not listed among the members; the checks below expect him under Sales.
		assertTrue(Online.texts(members), !Online.shows(members, "Bob Li"));

		// The department rows are tapped inside whichever list holds "Sales".
		ListView depts = listShowing(members, "Sales");
		Online.rowView(depts, "Sales").performClick();
		ActSolviniaDeptWorker sales = Online.next(members, ActSolviniaDeptWorker.class);
		assertTrue(Online.texts(sales), Online.runUntil(5000, () -> Online.shows(sales, "Bob Li")));
		// The Sales workers exclude people seen elsewhere, such as Carol Chen on the members
		// screen.
		assertTrue(Online.texts(sales), !Online.shows(sales, "Carol Chen") && !Online.shows(sales, "Erin Zhao"));
	}
}
