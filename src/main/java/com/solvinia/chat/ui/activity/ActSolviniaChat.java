/*
 * Opens a chat for the Conversation passed in the "conversation" extra, hosted in a
 * ConversationFragment. On a fresh start it finishes when there is no conversation, or when it is
 * a single chat with the current user; otherwise it builds and attaches the fragment. On
 * recreation it takes the fragment the FragmentManager restored. The conversation is saved and
 * restored with the instance state. A background thread started from onRestart waits for the
 * WebSocket connection and then asks the fragment for newer messages. Back finishes the activity
 * and has the fragment open the main activity.
 */
package com.solvinia.chat.ui.activity;

import android.os.Bundle;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.net.WebSocketManager;
import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.chat.bean.Conversation;
import com.solvinia.chat.ui.fragment.ConversationFragment;
import com.huhoochat.R;

public class ActSolviniaChat extends ActSolviniaFragmentBase {

	private Conversation conversation;
	private ConversationFragment chatFragment;
	
	private boolean noMore;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.common_act_fragment_container);
	    if (getIntent() != null) {
	    	conversation = (Conversation) getIntent().getSerializableExtra("conversation");
	    	// getExtras() must not be null here, so any intent reaching this line must carry
	    	// extras; "no_more" reads false when absent.
	    	noMore = getIntent().getExtras().getBoolean("no_more");
	    }
	    if (savedInstanceState == null) {
	    	if (conversation == null) {
	    		finish();
	    	} else {
		    	// a single chat with oneself is not opened
		    	if(conversation.getChatType() == 1 && conversation.getTargetId() == UserSession.getInstance().getUserId()){
		    		finish();
		    	}
		    	else{
		    		if (chatFragment == null) {
		    			chatFragment = new ConversationFragment();
		    			chatFragment.setConversation(conversation);
		    			// Only a true flag is passed on, which asks the fragment to hide its
		    			// add-member option.
		    			if (noMore) {
		    				chatFragment.setHideAddMember(noMore);
		    			}
		    		}
		    		getSupportFragmentManager().beginTransaction().replace(R.id.id_framework, chatFragment).commit();
		    	}
	    	}
	    } else {
	    	// After recreation the FragmentManager has already re-attached the old fragment to the
	    	// container, so it is fetched rather than built again.
	    	chatFragment = (ConversationFragment) getSupportFragmentManager().findFragmentById(R.id.id_framework);
	    }
    }
	
	@Override
	public void onBackPressed() {
		// Once a chat fragment exists, back finishes this activity and has the fragment open
		// the main activity; otherwise the default back behaviour applies.
		if(chatFragment != null){
			finish();
			chatFragment.openMainActivity();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// busy-waits until connected, then loads newer messages
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean shouldLoop = true;
				while (shouldLoop) {
					if (WebSocketManager.getInstance().isConnected()) {
						chatFragment.loadFutureMessages();
						shouldLoop = false;
					}
				}
			}
		}).start();
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("conversation", conversation);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate, so this saved value overwrites the conversation read from the
		// intent.
		conversation = (Conversation) savedInstanceState.getSerializable("conversation");
	}
	
}
