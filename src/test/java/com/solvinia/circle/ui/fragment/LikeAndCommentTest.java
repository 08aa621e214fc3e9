/*
 * Opens the feed as alice before each test, then likes, unlikes or comments on rows located by
 * their wave text through CircleUser.row. The counts and tags are read back from the same row. The
 * row is looked up again after every action. Each action is answered by the StubServer that
 * CircleUser started.
 */
package com.solvinia.circle.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.huhoochat.R;
import com.solvinia.circle.ui.activity.ActSolviniaCircleTimeline;
import com.solvinia.circle.ui.widget.CommentDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the feed: liking, unliking and commenting a wave, sent to the server stand-in
 * and shown in the row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class LikeAndCommentTest {

	private CircleUser user;
	private ViewGroup list;

	@Before
	public void openTheFeed() throws Exception {
		user = new CircleUser();
		user.logIn("alice", "alice123");
		ActSolviniaCircleTimeline timeline = user.openCircle();
		list = (ViewGroup) timeline.findViewById(R.id.lv_circle_home);
		// Waits for "Thanks Bob" so that the feed's rows exist before any test uses them.
		assertTrue(CircleUser.awaitText(list, "Thanks Bob", 5000));
	}

	@After
	public void stop() throws Exception {
		user.stop();
	}

	private String likes(String wave) {
		// Finds the row anew on each call; row throws an AssertionError listing the shown texts
		// when no row contains the wave.
		return ((TextView) CircleUser.row(list, wave).findViewById(R.id.like_count)).getText().toString();
	}

	@Test
	public void aLikeCountsOnceAndAnUnlikeTakesItBack() throws Exception {
		assertEquals("1", likes("Shipped the release tonight"));
		// A tap on an unliked wave's like container raises its count from 1 to 2 and sets the
		// like_tag's tag to true.
		CircleUser.row(list, "Shipped the release tonight").findViewById(R.id.like_container).performClick();
		// Gives the server's reply 1500 ms to reach the row.
		CircleUser.run(1500);
		assertEquals("2", likes("Shipped the release tonight"));
		assertTrue((Boolean) CircleUser.row(list, "Shipped the release tonight").findViewById(R.id.like_tag).getTag());

		// Bob's wave is liked already: a tap takes the like back
		assertEquals("1", likes("Lunch at the lake"));
		CircleUser.row(list, "Lunch at the lake").findViewById(R.id.like_container).performClick();
		CircleUser.run(1500);
		// With no like left, the count field shows "赞" instead of 0.
		assertEquals("赞", likes("Lunch at the lake"));
		assertFalse((Boolean) CircleUser.row(list, "Lunch at the lake").findViewById(R.id.like_tag).getTag());
	}

	@Test
	public void aCommentIsSentAndShownUnderTheWave() throws Exception {
		// The comment container opens a CommentDialog whose mmfliper panel starts hidden.
		CircleUser.row(list, "Lunch at the lake").findViewById(R.id.make_comment_container).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CommentDialog);
		assertFalse(dialog.findViewById(R.id.mmfliper).isShown());
		((EditText) dialog.findViewById(R.id.id_msg_send_text)).setText("Count me in");
		dialog.findViewById(R.id.id_msg_send).performClick();
		// Sending dismisses the dialog at once. The comment then appears under the wave as "Alice
		// Wang: Count me in" and the comment count becomes 1.
		assertFalse(dialog.isShowing());
		assertTrue(CircleUser.texts(list), CircleUser.awaitText(list, "Alice Wang: Count me in", 3000));
		assertEquals("1", ((TextView) CircleUser.row(list, "Lunch at the lake").findViewById(R.id.comment_count)).getText().toString());
	}
}
