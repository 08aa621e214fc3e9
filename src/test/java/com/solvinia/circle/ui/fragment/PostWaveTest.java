/*
 * Posts waves as alice from the feed's edit button and checks the new row back in the feed.
 * openEditor pauses the feed and opens the editor through CircleUser.follow, which keeps the
 * editor for stop(). send taps the post button and waits for the editor to finish. backInFeedRow
 * resumes the feed and waits for the wave's row. The picture test builds the photo picker's result
 * by hand from a temporary file, and the paste test checks the 140-character cut.
 */
package com.solvinia.circle.ui.fragment;

import com.solvinia.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.huhoochat.R;
import com.solvinia.chat.bean.PhotoSelectBean;
import com.solvinia.chat.bean.PhotoSelectList;
import com.solvinia.chat.ui.activity.ActPhotoSelect;
import com.solvinia.circle.ui.activity.ActSolviniaCircleTimeline;
import com.solvinia.circle.ui.activity.ActSolviniaPostWave;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

/**
 * Posting a wave from the feed's edit button, text only and with a picture uploaded to the
 * file service of the server stand-in; back in the feed, it shows the wave.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class PostWaveTest {

	/**
	 * Base64 text decoded into the temporary file that the picture test hands back as the picked
	 * photo.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGMwaDgARAwQCgAmDgXBriEUMQAAAABJRU5ErkJggg==";

	private CircleUser user;
	private ActSolviniaCircleTimeline timeline;

	@Before
	public void openTheFeed() throws Exception {
		user = new CircleUser();
		user.logIn("alice", "alice123");
		timeline = user.openCircle();
		assertTrue(CircleUser.awaitText(timeline.findViewById(R.id.lv_circle_home), "Thanks Bob", 5000));
	}

	@After
	public void stop() throws Exception {
		user.stop();
	}

	private ActSolviniaPostWave openEditor() {
		// The tap only records a started activity; pausing the feed mirrors Android putting the
		// editor in front, and follow builds the editor from the recorded intent.
		timeline.findViewById(R.id.iv_edit).performClick();
		user.circle.pause();
		return user.follow(timeline, ActSolviniaPostWave.class);
	}

	/** Sends the wave and waits for the editor to close. */
	private void send(ActSolviniaPostWave editor) throws Exception {
		editor.findViewById(R.id.tv_right_title).performClick();
		// Polls every 50 ms until the editor is finishing or the Host.patience(5000) deadline
		// passes; the assertion below reports a timeout.
		for (long end = System.currentTimeMillis() + Host.patience(5000); System.currentTimeMillis() < end && !editor.isFinishing();) {
			CircleUser.run(50);
		}
		assertTrue(editor.isFinishing());
	}

	/** Back in the feed, which was paused under the editor: its row of the wave. */
	private View backInFeedRow(String wave) throws Exception {
		// Resumes the feed that was paused under the editor, as happens when the editor closes,
		// then waits up to 5000 ms for the wave.
		user.circle.resume();
		ViewGroup list = (ViewGroup) timeline.findViewById(R.id.lv_circle_home);
		assertTrue(CircleUser.texts(list), CircleUser.awaitText(list, wave, 5000));
		return CircleUser.row(list, wave);
	}

	@Test
	public void aTextWaveIsPostedAndShownInTheFeed() throws Exception {
		ActSolviniaPostWave editor = openEditor();
		((EditText) editor.findViewById(R.id.et_release_text)).setText("Off to the mountains");
		send(editor);
		View row = backInFeedRow("Off to the mountains");
		assertTrue(CircleUser.find(row, "Alice Wang") != null);
		// A text-only wave leaves the single_image view GONE.
		assertEquals(View.GONE, row.findViewById(R.id.single_image).getVisibility());
	}

	@Test
	public void aLongPasteInTheMiddleIsCutToTheLimit() throws Exception {
		EditText text = (EditText) openEditor().findViewById(R.id.et_release_text);
		// "ab" with the cursor between the letters; inserting 150 x's there would make 152
		// characters, and the field has to keep 140.
		text.setText("ab");
		text.setSelection(1);
		text.getText().insert(1, new String(new char[150]).replace('\0', 'x'));
		assertEquals(140, text.length());
	}

	@Test
	public void aPictureIsUploadedAndPostedWithTheText() throws Exception {
		ActSolviniaPostWave editor = openEditor();
		((EditText) editor.findViewById(R.id.et_release_text)).setText("View from the top");
		GridView photos = (GridView) editor.findViewById(R.id.gv_photo_selected);
		// populateItems makes the grid build its item views, so child 0 exists to be clicked; the
		// click opens a dialog with the pick-photo button.
		shadowOf(photos).populateItems();
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals(ActPhotoSelect.class.getName(), pick.getComponent().getClassName());
		// The picker is asked for at most 9 pictures.
		assertEquals(9, pick.getIntExtra("max_pic", 0));

		File picked = File.createTempFile("top", ".png");
		Files.write(picked.toPath(), Base64.getDecoder().decode(PNG));
		PhotoSelectBean photo = new PhotoSelectBean();
		photo.setUri("file://" + picked.getAbsolutePath());
		photo.setSelected(true);
		PhotoSelectList chosen = new PhotoSelectList();
		chosen.setList(new ArrayList<PhotoSelectBean>());
		chosen.getList().add(photo);
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("list", chosen));
		// Gives the editor 200 ms to take in the picked photo before sending.
		CircleUser.run(200);
		send(editor);

		View row = backInFeedRow("View from the top");
		// A wave with one picture shows the single_image view.
		assertEquals(View.VISIBLE, row.findViewById(R.id.single_image).getVisibility());
	}
}
