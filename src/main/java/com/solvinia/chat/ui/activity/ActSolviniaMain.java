package com.solvinia.chat.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.ui.fragment.ConversationListFragment;
import com.solvinia.chat.ui.fragment.HomePageFragment;
import com.solvinia.market.ui.CorpHomeFragment;
import com.huhoochat.R;

/**
 * Main screen after login, with three tabs: the workbench (HomePageFragment), SOCIAL, the
 * conversation list (ConversationListFragment), and the company/market home (CorpHomeFragment,
 * whose personal center leads to the settings and the circle), and the entry to the service
 * market's home (ActServiceMarket). The selected tab is kept in the
 * preferences "currentTabIndex" (logout resets it to 1, SOCIAL). The boolean extra
 * "if_show_SOCIAL", at start or on a new intent, selects SOCIAL.
 */
public class ActSolviniaMain extends ActSolviniaFragmentBase implements View.OnClickListener {

	public static final String EXTRA_SHOW_SOCIAL = "if_show_SOCIAL";

	private static final String PREF_TAB_INDEX = "currentTabIndex";

	public static final int TAB_WORKBENCH = 0;

	public static final int TAB_SOCIAL = 1;

	public static final int TAB_MARKET = 2;

	private static final String[] TAB_TAGS = { "tab_workbench", "tab_social", "tab_market" };

	private TextView[] tabs;

	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_act_main);
		tabs = new TextView[] { (TextView) findViewById(R.id.tab_workbench),
				(TextView) findViewById(R.id.tab_social), (TextView) findViewById(R.id.tab_market) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		findViewById(R.id.tab_service).setOnClickListener(this);
		int index = getSharedPreferences(PREF_TAB_INDEX, MODE_PRIVATE).getInt(PREF_TAB_INDEX, TAB_SOCIAL);
		if (getIntent().getBooleanExtra(EXTRA_SHOW_SOCIAL, false)) {
			index = TAB_SOCIAL;
		}
		selectTab(index);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (intent.getBooleanExtra(EXTRA_SHOW_SOCIAL, false)) {
			selectTab(TAB_SOCIAL);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tab_service) {
			startActivity(new Intent(this, ActServiceMarket.class));
		}
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				selectTab(i);
			}
		}
	}

	/**
	 * Turns the tab bar on or off, e.g. off while the workbench's app grid is being dragged.
	 */
	public void setTabsClickable(boolean clickable) {
		for (TextView tab : tabs) {
			tab.setClickable(clickable);
		}
	}

	/**
	 * Shows the tab's fragment (created on first use; the fragment manager keeps the others,
	 * hidden, also across recreation) and stores the index.
	 */
	private void selectTab(int index) {
		if (index < 0 || index >= tabs.length) {
			index = TAB_SOCIAL;
		}
		if (index == currentTab) {
			return;
		}
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		for (int i = 0; i < TAB_TAGS.length; i++) {
			Fragment fragment = manager.findFragmentByTag(TAB_TAGS[i]);
			if (i == index) {
				if (fragment == null) {
					transaction.add(R.id.main_container, createTabFragment(i), TAB_TAGS[i]);
				} else {
					transaction.show(fragment);
				}
			} else if (fragment != null) {
				transaction.hide(fragment);
			}
			tabs[i].setSelected(i == index);
		}
		transaction.commit();
		currentTab = index;
		SharedPreferences preferences = getSharedPreferences(PREF_TAB_INDEX, MODE_PRIVATE);
		preferences.edit().putInt(PREF_TAB_INDEX, index).commit();
	}

	private Fragment createTabFragment(int index) {
		switch (index) {
		case TAB_WORKBENCH:
			return new HomePageFragment();
		case TAB_MARKET:
			return new CorpHomeFragment();
		default:
			return new ConversationListFragment();
		}
	}
}
