/*
 * Starts the launcher activity under Robolectric in both states of the first-start flag kept by
 * UserSession. On a first start, the activity stays open, clears the flag in storage and shows a
 * four-page guide, and the test drives its indicators, register dialog and login button by clicks.
 * On a later start, the activity finishes at once and starts the login screen, whose account,
 * password and login views are then checked.
 */
package com.solvinia.chat.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;

import com.huhoochat.R;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.view.SolviniaViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start: a first start shows the guide, a later one goes straight to the login.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	/**
	 * The same intent the system sends when the app's launcher icon is tapped.
	 */
	private static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	/**
	 * Returns the drawable resource id that an ImageView currently shows, read through its
	 * Robolectric shadow.
	 */
	private static int shownImage(ActSolviniaIndex index, int id) {
		return shadowOf(((ImageView) index.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstStartShowsTheGuideWhoseLoginButtonOpensTheLogin() {
		ActSolviniaIndex index = Robolectric.buildActivity(ActSolviniaIndex.class, launcher()).setup().get();
		assertFalse(index.isFinishing());
		// A second session reading storage shows that the first start has already cleared the
		// flag.
		UserSession later = new UserSession();
		later.init(AppContextHolder.getContext());
		assertFalse(later.isFirstStart());

		SolviniaViewPager pager = (SolviniaViewPager) index.findViewById(R.id.id_viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// Selecting page 2 and idling the main looper lets the pager's listener move the selected
		// indicator before it is read.
		pager.setCurrentItem(2);
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.ic_indicator_selected, shownImage(index, R.id.id_indicator_6));
		assertEquals(R.drawable.ic_indicator_normal, shownImage(index, R.id.id_indicator_4));

		index.findViewById(R.id.btn_register).performClick();
		Dialog register = ShadowDialog.getLatestDialog();
		assertTrue(register.isShowing());
		assertTrue(register.findViewById(R.id.btn_person_register).isShown());
		register.dismiss();

		// The login button both starts the login screen and finishes the guide.
		index.findViewById(R.id.btn_login_immediately).performClick();
		Intent next = shadowOf(index).getNextStartedActivity();
		assertEquals(ActSolviniaLogin.class.getName(), next.getComponent().getClassName());
		assertTrue(index.isFinishing());
	}

	@Test
	public void laterStartGoesStraightToTheLoginScreen() {
		UserSession.getInstance().setFirstStart(false);
		ActSolviniaIndex index = Robolectric.buildActivity(ActSolviniaIndex.class, launcher()).setup().get();
		assertTrue(index.isFinishing());
		Intent next = shadowOf(index).getNextStartedActivity();
		assertEquals(ActSolviniaLogin.class.getName(), next.getComponent().getClassName());

		ActSolviniaLogin login = Robolectric.buildActivity(ActSolviniaLogin.class, next).setup().get();
		assertTrue(login.findViewById(R.id.id_et_account).isShown());
		assertTrue(login.findViewById(R.id.id_et_password).isShown());
		assertTrue(login.findViewById(R.id.id_login).isShown());
	}
}
