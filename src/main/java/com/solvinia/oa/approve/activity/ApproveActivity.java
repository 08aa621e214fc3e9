/*
 * Top-level approval screen: a dropdown on the title switches the body between four fragments, and
 * a button opens the form list. menuTitles and menuIcons are parallel arrays, and showTab matches
 * a title against menuTitles to decide which fragment to build. Each switch creates a fresh
 * fragment, replaces the container's contents and keeps the fragment in a field so
 * onActivityResult can refresh it. Results from the form list may switch to a tab and refresh it;
 * results not consumed by that refresh are forwarded to the fragment currently in the container.
 */
package com.solvinia.oa.approve.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.common.config.AppState;
import com.solvinia.common.constants.ActResultAction;
import com.solvinia.oa.common.widget.IconListAdapter;
import com.solvinia.oa.common.widget.PopupWindows;
import com.huhoochat.R;

public class ApproveActivity extends ActSolviniaFragmentBase {

	/**
	 * Order matters: title i pairs with menuIcons[i] in the dropdown adapter, a clicked position
	 * indexes this array, and showTab compares against these exact strings. Both arrays must keep
	 * the same length and order.
	 */
	public final static String[] menuTitles = new String[] { "我的审批", "我的申请", "抄送我的", "我的草稿" };

	public final static int[] menuIcons = new int[] {
			R.drawable.approvenavi_myapprove, R.drawable.approvenavi_myapply,
			R.drawable.approvenavi_cctome, R.drawable.approvenavi_draft };

	private TextView backButton;
	private TextView titleView;
	private TextView newFormButton;

	private PopupWindow menuPopup;

	// four fragments

	private ApproveTabsFragment myApproveFragment;
	private ApproveTabFragment myApplyFragment;

	private ApproveCcFragment ccFragment;
	private ApproveListFragment2 draftFragment;

	/**
	 * Passed by value to createListPopup in initViews, which runs before the first showTab, so the
	 * popup receives this initial title.
	 */
	private String currentTitle = "我的审批";

	private RelativeLayout topBar;
	
	/**
	 * Static copy of the current corporation id, written in onCreate and readable without a
	 * reference to the activity.
	 */
	public static long currentCorpId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_act_approve);
		// initViews must run before showTab, because showTab writes into titleView.
		this.initViews();
		this.showTab(menuTitles[0]);
		currentCorpId = AppState.currentCorp.getCorpId();
	}

	/**
	 * this method will set layout views, popup window and listener.
	 */
	private void initViews() {
		// left button: back
		this.backButton = (TextView) findViewById(R.id.approve_backBtn);

		// center title: title
		this.titleView = (TextView) findViewById(R.id.approve_titleTV);

		this.newFormButton = (TextView) findViewById(R.id.approve_newForm_imgView);
		
		this.topBar = (RelativeLayout) findViewById(R.id.approve_topBar);

		// popup menu and its adapter
		this.menuPopup = PopupWindows.createListPopup(this, new IconListAdapter(
				ApproveActivity.menuTitles, ApproveActivity.menuIcons,
				(LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)),
				this.currentTitle, this.titleView, new MenuItemClickListener());

		// listener
		this.backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ApproveActivity.this.finish();
			}
		});

		this.titleView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the title toggles the menu, which is anchored below the whole top bar
				// rather than below the title view.
				if (!ApproveActivity.this.menuPopup.isShowing()) {
					ApproveActivity.this.menuPopup
							.showAsDropDown(ApproveActivity.this.topBar);
				} else {
					ApproveActivity.this.menuPopup.dismiss();
				}
			}
		});

		this.newFormButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ApproveActivity.this, FormListActivity.class);
				// Request code 0 is not inspected; onActivityResult branches on the result's
				// action extra instead.
				ApproveActivity.this.startActivityForResult(intent, 0);
			}
		});

	}

	/**
	 * A title that matches none of the four menu titles falls through every branch and changes
	 * nothing. Each match builds a new fragment instead of reusing the stored one.
	 * commitAllowingStateLoss lets the switch also run from onActivityResult without throwing if
	 * state has already been saved.
	 */
	private void showTab(String title) {
		FragmentManager fm = this.getSupportFragmentManager();
		if (title.equals(ApproveActivity.menuTitles[0])) {
			this.currentTitle = title;
			this.titleView.setText(title);
			this.myApproveFragment = ApproveTabsFragment.newInstance();
			fm.beginTransaction().replace(R.id.approve_fragContainer, this.myApproveFragment).commitAllowingStateLoss();
		} else if (title.equals(ApproveActivity.menuTitles[1])) {
			this.currentTitle = title;
			this.titleView.setText(title);
			this.myApplyFragment = ApproveTabFragment.newInstance();
			fm.beginTransaction().replace(R.id.approve_fragContainer, this.myApplyFragment).commitAllowingStateLoss();
		} else if (title.equals(ApproveActivity.menuTitles[2])) {
			this.currentTitle = title;
			this.titleView.setText(title);
			this.ccFragment = ApproveCcFragment.newInstance(title,
					this.getApplicationContext());
			fm.beginTransaction().replace(R.id.approve_fragContainer, this.ccFragment).commitAllowingStateLoss();
		} else if (title.equals(ApproveActivity.menuTitles[3])) {
			this.currentTitle = title;
			this.titleView.setText(title);
			this.draftFragment = ApproveListFragment2.newInstance(title,
					this.getApplicationContext());
			fm.beginTransaction().replace(R.id.approve_fragContainer, this.draftFragment).commitAllowingStateLoss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("action")) {
			ActResultAction action = (ActResultAction) data.getSerializableExtra("action");
			// Switches to the applications tab, then refreshes its current list and returns, so
			// this result is not also forwarded below. If there is no current list fragment, the
			// result falls through.
			if (action == ActResultAction.show_myapply_and_refresh) {
				this.showTab(ApproveActivity.menuTitles[1]);
				ApproveTabFragment.TabListFragment fragment = this.myApplyFragment.getCurrentListFragment();
				if (fragment != null) {
					fragment.refresh();
					return;
				}
			} else if (action == ActResultAction.show_draft_and_refresh) {
				// The drafts tab is refreshed, and the result still falls through to the container
				// fragment below.
				this.showTab(ApproveActivity.menuTitles[3]);
				if (this.draftFragment != null) {
					this.draftFragment.onRefresh();
				}
			}
		}

		// Any result not consumed above goes to whichever fragment occupies the container. When
		// the container is empty, the base class handles the result.
		Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.approve_fragContainer);
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private class MenuItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The clicked position indexes menuTitles, so the adapter must list its rows in that
			// array's order.
			showTab(ApproveActivity.menuTitles[position]);
			ApproveActivity.this.menuPopup.dismiss();
		}

	}

}
