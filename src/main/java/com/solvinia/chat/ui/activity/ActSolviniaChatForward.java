package com.solvinia.chat.ui.activity;

import android.os.Bundle;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.ui.fragment.ForwardConversationFragment;
import com.solvinia.chat.ui.fragment.WorkersPickFragment;
import com.huhoochat.R;

public class ActSolviniaChatForward extends ActSolviniaFragmentBase {

	private ForwardConversationFragment forwardHomeFragment;
	private WorkersPickFragment createChatFragment;
	private String ids = null;
	/**
	 * Points to the most recently created instance; set in onCreate and cleared in onDestroy once finishing.
	 */
	public static ActSolviniaChatForward instance;

	public enum SOURCE_TYPE {
		FORWORD_HOME, CREATE_NEW_CHAT;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.common_act_fragment_container);
		// The extra is compared by identity with the enum constant. FORWORD_HOME reads "ids" from
		// the intent. Otherwise, unless creating a new chat, a saved state restores ids and shows the forward screen.
		if (getIntent().getExtras().get("type") == SOURCE_TYPE.FORWORD_HOME) {
			ids = getIntent().getStringExtra("ids");
			showForwardHome();
		} else {
			if (savedInstanceState != null && getIntent().getExtras().get("type") != SOURCE_TYPE.CREATE_NEW_CHAT) {
				ids = savedInstanceState.getString("ids");
				showForwardHome();
			} else {
				if (getIntent().getExtras().get("type") == SOURCE_TYPE.CREATE_NEW_CHAT) {
					showCreateChat();
				}
			}
		}
	}

	public void showForwardHome() {
		if (forwardHomeFragment == null) {
			// Created once per activity instance and then reused for later calls.
			forwardHomeFragment = new ForwardConversationFragment(ids);
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, forwardHomeFragment).commit();
	}

	public void showCreateChat() {
		if (createChatFragment == null) {
			createChatFragment = new WorkersPickFragment();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, createChatFragment).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this && isFinishing()) {
			instance = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// ids is saved only when set. Otherwise the restore path in onCreate reads null.
		if (ids != null) {
			outState.putString("ids", ids);
		}
	}

}
