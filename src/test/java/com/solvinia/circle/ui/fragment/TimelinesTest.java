/*
 * Opens the feed as alice before each test and follows taps from it into other screens: an
 * author's timeline, the park's timeline, the own timeline, the notifications and a wave's detail.
 * Before leaving the feed, each test pauses it. The next screen opens through CircleUser.follow,
 * which builds the activity from the recorded intent and lets stop() close it later. Each screen
 * is checked by waiting for a text it should show and looking for texts it should not. The
 * load-more tests call the fragment's onLoadMore directly and expect the progress bar to be hidden
 * after 1500 ms.
 */
package com.solvinia.circle.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.huhoochat.R;
import com.solvinia.circle.ui.activity.ActSolviniaCircleNotification;
import com.solvinia.circle.ui.activity.ActSolviniaCircleTimeline;
import com.solvinia.circle.ui.activity.ActSolviniaPersonalHomePage;
import com.solvinia.circle.ui.activity.ActSolviniaWaveDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/**
 * A user's timeline, the park's timeline and the notifications, reached from the
 * feed and fetched from the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class TimelinesTest {

	private CircleUser user;
	private ActSolviniaCircleTimeline timeline;
	private ViewGroup list;

	@Before
	public void openTheFeed() throws Exception {
		user = new CircleUser();
		user.logIn("alice", "alice123");
		timeline = user.openCircle();
		list = (ViewGroup) timeline.findViewById(R.id.lv_circle_home);
		assertTrue(CircleUser.awaitText(list, "Thanks Bob", 5000));
	}

	@After
	public void stop() throws Exception {
		user.stop();
	}

	@Test
	public void anAuthorsNameOpensHisTimeline() throws Exception {
		// Tapping Bob's name on his wave opens ActSolviniaPersonalHomePage for him.
		CircleUser.row(list, "Lunch at the lake").findViewById(R.id.author_name).performClick();
		user.circle.pause();
		View screen = user.follow(timeline, ActSolviniaPersonalHomePage.class).getWindow().getDecorView();
		assertTrue(CircleUser.texts(screen), CircleUser.awaitText(screen, "Lunch at the lake", 5000));
		// The title shows Bob Li, and another author's wave, "Shipped the release tonight", is
		// absent.
		assertEquals("Bob Li", CircleUser.find(screen.findViewById(R.id.id_title), "Bob Li").getText().toString());
		assertNull(CircleUser.find(screen, "Shipped the release tonight"));
		// Another user's page hides the id_confirm button.
		assertTrue(!screen.findViewById(R.id.id_confirm).isShown());
		// the new-notifications banner belongs to the own feed only
		assertTrue(!screen.findViewById(R.id.notificaiont_container).isShown());
	}

	@Test
	public void aLoadMoreOnAnAuthorsTimelineHidesTheSpinnerWhenDone() throws Exception {
		CircleUser.row(list, "Lunch at the lake").findViewById(R.id.author_name).performClick();
		user.circle.pause();
		ActSolviniaPersonalHomePage his = user.follow(timeline, ActSolviniaPersonalHomePage.class);
		View screen = his.getWindow().getDecorView();
		assertTrue(CircleUser.texts(screen), CircleUser.awaitText(screen, "Lunch at the lake", 5000));
		// what the list's load-more footer calls
		((PersonalTimelineFragment) his.getSupportFragmentManager().findFragmentById(R.id.id_framework)).onLoadMore();
		CircleUser.run(1500);
		// After the extra page has loaded, circle_pregress_bar has to be hidden again.
		assertTrue(!screen.findViewById(R.id.circle_pregress_bar).isShown());
	}

	@Test
	public void theParksNameOpensItsTimeline() throws Exception {
		// The park's name opens the same activity type, here with the park's waves, including
		// "Spring welfare", and without the users' waves.
		CircleUser.row(list, "The park opens a new gym").findViewById(R.id.author_name).performClick();
		user.circle.pause();
		View screen = user.follow(timeline, ActSolviniaPersonalHomePage.class).getWindow().getDecorView();
		assertTrue(CircleUser.texts(screen), CircleUser.awaitText(screen, "The park opens a new gym", 5000));
		assertTrue(CircleUser.texts(screen), CircleUser.awaitText(screen, "Spring welfare", 5000));
		assertNull(CircleUser.find(screen, "Lunch at the lake"));
		assertNull(CircleUser.find(screen, "First day with the new team"));
	}

	@Test
	public void aLoadMoreOnTheParksTimelineHidesTheSpinnerWhenDone() throws Exception {
		CircleUser.row(list, "The park opens a new gym").findViewById(R.id.author_name).performClick();
		user.circle.pause();
		ActSolviniaPersonalHomePage park = user.follow(timeline, ActSolviniaPersonalHomePage.class);
		View screen = park.getWindow().getDecorView();
		assertTrue(CircleUser.texts(screen), CircleUser.awaitText(screen, "The park opens a new gym", 5000));
		// what the list's load-more footer calls
		((PersonalTimelineFragment2) park.getSupportFragmentManager().findFragmentById(R.id.id_framework)).onLoadMore();
		CircleUser.run(1500);
		assertTrue(!screen.findViewById(R.id.circle_pregress_bar).isShown());
	}

	@Test
	public void theOwnTimelineLeadsToTheNotificationsAndTheirWave() throws Exception {
		// findViewById returns the first id_avatar under the list; tapping it opens Alice's own
		// page.
		list.findViewById(R.id.id_avatar).performClick();
		user.circle.pause();
		ActSolviniaPersonalHomePage mine = user.follow(timeline, ActSolviniaPersonalHomePage.class);
		View screen = mine.getWindow().getDecorView();
		assertTrue(CircleUser.texts(screen), CircleUser.awaitText(screen, "First day with the new team", 5000));
		assertNull(CircleUser.find(screen, "Lunch at the lake"));
		// On the own page id_confirm reads 消息 and leads to the notifications.
		assertEquals("消息", CircleUser.find(screen.findViewById(R.id.id_confirm), "消息").getText().toString());
		screen.findViewById(R.id.id_confirm).performClick();
		ActSolviniaCircleNotification notifications = user.follow(mine, ActSolviniaCircleNotification.class);
		View shown = notifications.getWindow().getDecorView();
		assertTrue(CircleUser.texts(shown), CircleUser.awaitText(shown, "Welcome aboard", 5000));
		assertTrue(CircleUser.texts(shown), CircleUser.find(shown, "Carol Chen") != null);
		// The notification row with "Welcome aboard" opens the wave it refers to in
		// ActSolviniaWaveDetail.
		View row = CircleUser.row((ViewGroup) shown.findViewById(R.id.notification_list), "Welcome aboard");
		row.performClick();
		View detail = user.follow(notifications, ActSolviniaWaveDetail.class).getWindow().getDecorView();
		assertTrue(CircleUser.texts(detail), CircleUser.awaitText(detail, "First day with the new team", 5000));
	}

	@Test
	public void theBannerOpensTheNotifications() throws Exception {
		// Before the tap, the banner reports one new notification.
		assertTrue(CircleUser.find(list, "您有1条新消息") != null);
		list.findViewById(R.id.notificaiont_container).performClick();
		user.circle.pause();
		View shown = user.follow(timeline, ActSolviniaCircleNotification.class).getWindow().getDecorView();
		assertTrue(CircleUser.texts(shown), CircleUser.awaitText(shown, "Welcome aboard", 5000));
		assertTrue(CircleUser.texts(shown), CircleUser.find(shown, "First day with the new team") != null);
		// Once the notifications are open, the banner text is gone from the feed.
		assertNull(CircleUser.find(list, "您有1条新消息"));
	}
}
