/*
 * Feeds a conversation list view from a cursor loader over the conversations URI and handles
 * clearing a conversation's chat history. Each load pushes the conversations to the view, then
 * requests missing user info and missing group info in batches. Deleting takes two steps:
 * showDeleteDialog records the chosen conversation and shows a one-item dialog, and tapping that
 * item calls deleteSelectedConversation. That method shows a progress dialog and asks
 * MessageProcessor to clear the history. The reply arrives in onResponseReceived, which dismisses
 * the progress dialog.
 */
package com.solvinia.chat.ui.group;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.android.ui.controller.LoaderController;
import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.chat.bean.Conversation;
import com.solvinia.chat.bean.chat.MsgContact;
import com.solvinia.chat.processor.GroupProcessor;
import com.solvinia.chat.processor.MessageProcessor;
import com.solvinia.chat.processor.RecentContactProcessor;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.ui.fragment.ConversationListFragment;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class ConversationFragment extends LoaderController<ConversationListFragment> {
	/**
	 * Set by buildDeleteDialog and read by deleteSelectedConversation. It keeps the last
	 * conversation chosen, even after its deletion has been sent.
	 */
	private Conversation selectedConversation;

	

	private LoaderCallbacks<Cursor> conversationLoader = new LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Newest conversations first, ordered by _stamp descending.
			return new CursorLoader(getContext(), ChatUris.CONVERSATIONS_URI, 
					null, null, null, "_stamp DESC");
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			List<Conversation> conversations = BaseBeanDB.readListFromCursor(data, new Conversation());
			// A null list leaves the view unchanged and sends no info requests.
			if (null != conversations) {
				getFragment().updateConversations(conversations);
				
				//缺少userinfo
				List<Long> userIds = new ArrayList<Long>();
				List<Long> groupIds = new ArrayList<Long>();
				for (Conversation conversation : conversations) {
					if (conversation.isNoUserInfo()) {
						// For a group message the missing user is the author id; otherwise it is
						// the target id of the chat.
						userIds.add(conversation.isGroupMessage() ? conversation.getAuthorId() : conversation.getTargetId());
					}
					
					// 缺少群信息
					if (conversation.isNoGroupInfo()) {
						// Here the target id is used as the group id for the group request. One
						// conversation can add ids to both lists.
						groupIds.add(conversation.getTargetId());
					}
				}
				
				// Each batch request is sent only when its id list is non-empty. The user info
				// request passes null as its callback.
				if (!userIds.isEmpty()) {
					UserInfoProcessor userInfoProcessor = ProcessorRegistry.getOrCreateProcessor(UserInfoProcessor.class);
					userInfoProcessor.getUserInfos(userIds, null);
				}
				
				if (!groupIds.isEmpty()) {
					GroupProcessor groupProcessor = ProcessorRegistry.getOrCreateProcessor(GroupProcessor.class);
					groupProcessor.requestGroups(groupIds);
				}
				
			} 
		}
		
		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
		
	};
	
	@Override
	public void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		// A single loader id serves the conversation list.
		initLoader(R.id.id_loader_conversations, null, conversationLoader);
	}

	
	
	
	/**
	 * Built once on first use and then reused; only its title changes for each conversation.
	 */
	private AlertDialog deleteDialog;
	
	
	
	
	
	/**
	 * Does nothing unless a conversation was picked through the delete dialog. A progress dialog
	 * stays up until onResponseReceived dismisses it.
	 */
	private void deleteSelectedConversation() {
		if (selectedConversation ==null)
			return;
		// The progress dialog is shown before the request goes out, so it is already visible when
		// the reply arrives.
		showDialogById(R.string.delete_conversation);
		MsgContact msgContact = new MsgContact();
		// Only the target id and chat type of the chosen conversation are copied into the contact
		// sent with the clear request.
		msgContact.setId(selectedConversation.getTargetId());
		msgContact.setContactorType(selectedConversation.getChatType());
		
		// This controller is passed as the callback, so the reply arrives in onResponseReceived.
		ProcessorRegistry.getOrCreateProcessor(MessageProcessor.class).clearChatHistory(msgContact, null, this);
	}
	
	public void markAllAsRead() {
		// Clears the unread count of every recent contact, not only the deleted conversation.
		ProcessorRegistry.getOrCreateProcessor(RecentContactProcessor.class).clearAllUnread();
	}
	
	@Override
	protected void onResponseReceived(Message2 message) throws Exception {
		// The base controller handles the reply first, then the progress dialog opened by
		// deleteSelectedConversation is closed.
		super.onResponseReceived(message);
		dismissDialog();
	}
	
	public void showDeleteDialog(Conversation conversation) {
		// A null conversation shows no dialog and leaves selectedConversation unchanged.
		if (conversation != null) {
			buildDeleteDialog(conversation).show();
		}
	}
	
	private Dialog buildDeleteDialog(Conversation conversation) {
		this.selectedConversation = conversation;
		// The click listener reads selectedConversation when it is clicked instead of capturing
		// the argument. Reusing one dialog for different conversations therefore still deletes the
		// one chosen last.
		if (deleteDialog == null) {
			deleteDialog = new AlertDialog.Builder(getContext())
				.setItems(new String[]{getContext().getString(R.string.delete_conversation)}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The list dialog closes before the delete step opens its progress dialog.
						dialog.dismiss();
						 deleteSelectedConversation();
					}
					
				})
				.create();
		}
		deleteDialog.setTitle(conversation.getTargetName());
		return deleteDialog;
	}
}
