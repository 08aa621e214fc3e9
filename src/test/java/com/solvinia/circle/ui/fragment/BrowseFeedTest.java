/*
 * Logs in as alice through CircleUser before the test and shuts everything down after it, then
 * opens the circle's feed and checks the texts its rows show. The tall w360dp-h3000dp screen lets
 * the list lay out rows far down the feed, because find only sees views that are shown.
 */
package com.solvinia.circle.ui.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.solvinia.circle.ui.activity.ActSolviniaCircleTimeline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The circle's feed, fetched from the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class BrowseFeedTest {

	private CircleUser user;

	@Before
	public void logIn() throws Exception {
		user = new CircleUser();
		user.logIn("alice", "alice123");
	}

	@After
	public void stop() throws Exception {
		// Undoes what the CircleUser constructor and logIn set up: opened screens, socket,
		// database and server.
		user.stop();
	}

	@Test
	public void theFeedShowsTheWavesOfTheUsersWithTheirComments() throws Exception {
		ActSolviniaCircleTimeline timeline = user.openCircle();
		View screen = timeline.getWindow().getDecorView();
		// Waits until "Thanks Bob" appears as the sign that the feed has loaded; on failure it
		// lists every shown text.
		assertTrue(CircleUser.texts(screen), CircleUser.awaitText(screen, "Thanks Bob", 5000));
		// find matches by contains, so a fragment such as "Bob Li: Well done!" is found inside a
		// longer text.
		String[] shown = {"Alice Wang", "您有1条新消息",
				"Carol Chen", "Shipped the release tonight", "Bob Li: Well done!", "Carol Chen @ Bob Li: Thanks Bob",
				"Spring welfare", "内容:1.0元、--5.0元现金福利", "共3个(0人已抢到)", "我要抢",
				"Bob Li", "Lunch at the lake, anyone?",
				"Solvinia Park", "发布了一条新闻", "The park opens a new gym",
				"First day with the new team", "Carol Chen: Welcome aboard"};
		for (String text : shown) {
			assertNotNull(text, CircleUser.find(screen, text));
		}
		// The text "Comment content" must not be shown anywhere.
		assertNull(CircleUser.find(screen, "Comment content"));
		CircleUser.assertDetailOpensAndCloses(screen);
	}
}
