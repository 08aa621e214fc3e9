/*
 * Logs in, opens the circle feed and waits until a known comment text shows in its list, so every
 * test starts on a loaded feed. openDetail taps a feed row, pauses the feed and builds the detail
 * screen the tap started. The tests then check what the detail shows, reply to another user's
 * comment and delete that reply, and delete the user's own wave before reopening the feed to check
 * it is gone. Waits poll the app in short steps until their condition holds or a Host.patience
 * deadline passes, and stop ends the session after each test.
 */
package com.solvinia.circle.ui.fragment;

import com.solvinia.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.huhoochat.R;
import com.solvinia.chat.ui.dialog.MessageDialog;
import com.solvinia.circle.ui.activity.ActSolviniaCircleTimeline;
import com.solvinia.circle.ui.activity.ActSolviniaWaveDetail;
import com.solvinia.circle.ui.widget.CommentDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/**
 * A wave opened from the feed in its detail screen, a reply to another user's
 * comment, the deletion of one's own comment and of one's own wave, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class WaveDetailTest {

	/**
	 * Shared by setup and the tests; list is reassigned in anOwnWaveIsDeletedFromItsDetail once
	 * the feed has been opened again.
	 */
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

	/** Taps the feed row of the wave and opens its detail screen. */
	private ActSolviniaWaveDetail openDetail(String wave) throws Exception {
		// The click only asks for the detail screen; follow then builds the activity that timeline
		// started. The feed is paused first, as it would be once covered.
		CircleUser.row(list, wave).performClick();
		user.circle.pause();
		ActSolviniaWaveDetail detail = user.follow(timeline, ActSolviniaWaveDetail.class);
		View screen = detail.getWindow().getDecorView();
		// CircleUser.texts lists the shown texts, so a failed wait reports what the screen held
		// instead.
		assertTrue(CircleUser.texts(screen), CircleUser.awaitText(screen, wave, 5000));
		return detail;
	}

	@Test
	public void theDetailShowsTheWaveItsLikesAndItsComments() throws Exception {
		View screen = openDetail("Shipped the release tonight").getWindow().getDecorView();
		assertTrue(CircleUser.texts(screen), CircleUser.awaitText(screen, "Thanks Bob", 5000));
		String[] shown = {"Carol Chen", "Bob Li", "Well done!"};
		for (String text : shown) {
			assertTrue(CircleUser.texts(screen), CircleUser.find(screen, text) != null);
		}
		// This wave is not the user's own, so the top bar's more button stays hidden;
		// anOwnWaveIsDeletedFromItsDetail checks the opposite for an own wave.
		assertFalse(screen.findViewById(R.id.topbar_more).isShown());
	}

	@Test
	public void aReplyToAnotherUsersCommentIsSentAndCanBeDeletedAgain() throws Exception {
		View screen = openDetail("First day with the new team").getWindow().getDecorView();
		assertTrue(CircleUser.texts(screen), CircleUser.awaitText(screen, "Welcome aboard", 5000));
		ViewGroup comments = (ViewGroup) screen.findViewById(R.id.comment_listview);
		CircleUser.row(comments, "Welcome aboard").performClick();
		// getLatestDialog returns the most recently shown dialog, so it must be read right after
		// the click that opens it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CommentDialog);
		EditText text = (EditText) dialog.findViewById(R.id.id_msg_send_text);
		// The hint names the comment's author, which shows the dialog answers that comment and not
		// the wave.
		assertEquals("回复:Carol Chen", text.getHint().toString());
		text.setText("Thank you Carol");
		dialog.findViewById(R.id.id_msg_send).performClick();
		assertTrue(CircleUser.texts(screen), CircleUser.awaitText(comments, "Thank you Carol", 5000));

		// her own comment: a tap asks whether to delete it
		CircleUser.row(comments, "Thank you Carol").performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof MessageDialog);
		assertEquals("是否删除该条评论", ((android.widget.TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
		dialog.findViewById(R.id.btn_dialog_right).performClick();
		// The deletion completes asynchronously, so the loop polls every 50 ms until the row is
		// gone. With the default factor of 3, the deadline is 5000 * 3 = 15000 ms.
		for (long end = System.currentTimeMillis() + Host.patience(5000); System.currentTimeMillis() < end && CircleUser.find(comments, "Thank you Carol") != null;) {
			CircleUser.run(50);
		}
		assertNull(CircleUser.find(comments, "Thank you Carol"));
		// Only the reply is removed; the comment it answered stays.
		assertTrue(CircleUser.find(comments, "Welcome aboard") != null);
	}

	@Test
	public void anOwnWaveIsDeletedFromItsDetail() throws Exception {
		ActSolviniaWaveDetail detail = openDetail("First day with the new team");
		View screen = detail.getWindow().getDecorView();
		assertTrue(screen.findViewById(R.id.topbar_more).isShown());
		screen.findViewById(R.id.topbar_more).performClick();
		// The first dialog is the more menu; its delete button opens a second dialog, the
		// confirmation read below.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof MessageDialog);
		assertEquals("是否删除该条动态?", ((android.widget.TextView) confirm.findViewById(R.id.tv_dialog_content)).getText().toString());
		confirm.findViewById(R.id.btn_dialog_right).performClick();
		// The detail screen finishes itself once the deletion is done; the loop polls for that.
		for (long end = System.currentTimeMillis() + Host.patience(5000); System.currentTimeMillis() < end && !detail.isFinishing();) {
			CircleUser.run(50);
		}
		assertTrue(detail.isFinishing());
		// the paused feed has dropped its loaders (LoaderController.onPause): the circle opened
		// again shows the feed without the wave
		user.circle.stop().destroy();
		list = (ViewGroup) user.openCircle().findViewById(R.id.lv_circle_home);
		assertTrue(CircleUser.texts(list), CircleUser.awaitText(list, "Thanks Bob", 5000));
		// Another wave being present shows the reopened feed has loaded, so the null check below
		// cannot pass on an empty list.
		assertTrue(CircleUser.find(list, "Lunch at the lake") != null);
		assertNull(CircleUser.find(list, "First day with the new team"));
	}
}
