/*
 * Robolectric tests that log a CircleUser in and walk from the feed, through the park's author
 * page and its timeline, to the park's red-packet list. They then check the texts on that list and
 * follow id_confirm to the user's own tickets. openPackets both creates and logs in the user, so
 * stop assumes it has run. The tall screen set in @Config lets each list lay out many rows at
 * once.
 */
package com.solvinia.redenvelope.ui;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.huhoochat.R;
import com.solvinia.circle.ui.activity.ActSolviniaCircleTimeline;
import com.solvinia.circle.ui.activity.ActSolviniaPersonalHomePage;
import com.solvinia.circle.ui.fragment.CircleUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/**
 * The park's red packets ("福利"), reached from the red-packet row of the park's
 * timeline, and the user's own tickets ("我的福利"), fetched from the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class RedEnvelopeListTest {

	private CircleUser user;

	@After
	public void stop() throws Exception {
		user.stop();
	}

	/** Feed -> the park's name -> the park's timeline -> its red-packet row: the packet list. */
	private ActRedEnvelopeList openPackets(String account, String password) throws Exception {
		user = new CircleUser();
		user.logIn(account, password);
		ActSolviniaCircleTimeline timeline = user.openCircle();
		ViewGroup list = (ViewGroup) timeline.findViewById(R.id.lv_circle_home);
		assertTrue(CircleUser.awaitText(list, "The park opens a new gym", 5000));
		CircleUser.row(list, "The park opens a new gym").findViewById(R.id.author_name).performClick();
		user.circle.pause();
		ActSolviniaPersonalHomePage park = user.follow(timeline, ActSolviniaPersonalHomePage.class);
		ViewGroup waves = (ViewGroup) park.findViewById(R.id.lv_circle_home);
		// Passing the screen's texts as the message makes a failed wait show what was on the
		// screen.
		assertTrue(CircleUser.texts(waves), CircleUser.awaitText(waves, "Spring welfare", 5000));
		// the card inside the row takes the tap
		((ViewGroup) CircleUser.row(waves, "Spring welfare").findViewById(R.id.content_container)).getChildAt(0).performClick();
		return user.follow(park, ActRedEnvelopeList.class);
	}

	@Test
	public void thePacketsAreListedAndAUserWithoutTicketsHasNone() throws Exception {
		ActRedEnvelopeList packets = openPackets("alice", "alice123");
		View screen = packets.getWindow().getDecorView();
		assertTrue(CircleUser.texts(screen), CircleUser.awaitText(screen, "Coffee for the team", 5000));
		// "共3个(0人已抢到)" is the packet's count of 3 with no grabs yet.
		String[] shown = {"福利", "Spring welfare", "共3个(0人已抢到)", "Coffee for the team"};
		for (String text : shown) {
			assertTrue(CircleUser.texts(screen), CircleUser.find(screen, text) != null);
		}
		CircleUser.assertDetailOpensAndCloses(screen);
		screen.findViewById(R.id.id_confirm).performClick();
		View mine = user.follow(packets, ActMyRedEnvelope.class).getWindow().getDecorView();
		// alice has no tickets, so she sees the empty-state line; bob sees his coffee voucher for
		// ¥18.0.
		assertTrue(CircleUser.texts(mine), CircleUser.awaitText(mine, "您还没有抢到任何福利", 5000));
	}

	@Test
	public void aUsersTicketsAreListed() throws Exception {
		ActRedEnvelopeList packets = openPackets("bob", "bob123");
		View screen = packets.getWindow().getDecorView();
		assertTrue(CircleUser.texts(screen), CircleUser.awaitText(screen, "Coffee for the team", 5000));
		screen.findViewById(R.id.id_confirm).performClick();
		View mine = user.follow(packets, ActMyRedEnvelope.class).getWindow().getDecorView();
		assertTrue(CircleUser.texts(mine), CircleUser.awaitText(mine, "Coffee voucher", 5000));
		assertTrue(CircleUser.texts(mine), CircleUser.find(mine, "¥18.0") != null);
		assertTrue(CircleUser.texts(mine), CircleUser.find(mine, "我的福利") != null);
	}
}
