/*
 * Specializes the worker list row for chatting: rows use the worker layout, tapping a row opens a
 * chat with the worker and tapping the avatar opens the worker's profile. Listeners are set once
 * in createItemView and find their row through the R.id.id_position tag, which must hold the row's
 * position on both the row and the avatar view before a click. A user id of 0 marks a worker with
 * no bound account, and both clicks then show a toast instead of navigating.
 */
package com.solvinia.chat.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.solvinia.android.app.UserSession;
import com.solvinia.chat.bean.Conversation;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.ui.activity.ActSolviniaChat;
import com.solvinia.chat.ui.activity.ActSolviniaProfile;
import com.huhoochat.R;

public class WorkerChatAdapter extends WorkerPickAdapter2 {

	public WorkerChatAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.chat_view_list_item_worker;
	}

	@Override
	protected View createItemView() {
		// The base class builds the row view; this override only adds the click handlers.
		View convertView = super.createItemView();
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag(R.id.id_position);
				WorkerInfo item = getItem(position);
				if (item != null) {
					// A user id of 0 means no account is bound, so no chat can be opened.
					if (item.getUserId() != 0) {
						if (item.getUserId() != UserSession.getInstance().getUserId()) {
							// The conversation carries chat type 1 and the worker's user id, full
							// name and avatar.
							Conversation conversation = new Conversation();
							conversation.setChatType(1);
							conversation.setTargetId(item.getUserId());
							conversation.setTargetName(item.getFullname());
							conversation.setTargetAvatar(item.getUserAvatar());
							Intent intent = new Intent(getContext(), ActSolviniaChat.class);
							intent.putExtra("conversation", conversation);
							getContext().startActivity(intent);				
						}
						else {
							Conversation conversation = new Conversation();
							conversation.setChatType(1);
							conversation.setTargetId(item.getUserId());
							conversation.setTargetName(item.getFullname());
							conversation.setTargetAvatar(item.getUserAvatar());
							Intent intent = new Intent(getContext(), ActSolviniaChat.class);
							intent.putExtra("conversation", conversation);
							getContext().startActivity(intent);
						}

					} else {
						Toast.makeText(getContext(), R.string.user_not_bind, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		convertView.findViewById(R.id.id_avatar).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag(R.id.id_position);
				WorkerInfo item = getItem(position);
				if (item != null) {					
					if (item.getUserId() != 0) {						
						openProfile(item);
					} else {
						Toast.makeText(getContext(), R.string.user_not_bind, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * The real name is filled in only when the worker has user info; the worker's corp id goes
	 * along as "corp_id".
	 */
	private void openProfile(WorkerInfo item) {
		UserInfo userInfo = new UserInfo();
		userInfo.setUserId(item.getUserId());
		if (!item.isNoUserInfo()) {
			userInfo.setRealName(item.getFullname());
		}
		userInfo.setAvatar(item.getUserAvatar());
		Intent intent = new Intent(getContext(), ActSolviniaProfile.class);
		intent.putExtra("user_info", userInfo);
		intent.putExtra("corp_id", item.getCorpId());
		getContext().startActivity(intent);
	}

	/**
	 * Same as the single-argument constructor but also registers the base class's empty-list
	 * listener.
	 */
	public WorkerChatAdapter(Context context, OnEmptyListener listener) {
		super(context);
		setOnEmptyListener(listener);
	}
}
