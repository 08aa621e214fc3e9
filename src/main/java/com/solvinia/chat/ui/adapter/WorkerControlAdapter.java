/*
 * Worker list rows whose row tap depends on a work-control mode read from preferences. Under mode
 * "1", a row tap opens a chat only when the worker's workerid is in
 * MemberSearchFragment.selectedDeptIds or its user id is in selectedWorkerIds, and otherwise opens
 * the profile. In any other mode, including an absent value, a row tap always opens a chat. An
 * avatar tap always opens the profile, and a user id of 0 shows a toast instead of navigating.
 */
package com.solvinia.chat.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.bean.Conversation;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.ui.activity.ActSolviniaChat;
import com.solvinia.chat.ui.activity.ActSolviniaProfile;
import com.solvinia.chat.util.PreferenceStore;
import com.solvinia.oa.institution.fragment.MemberSearchFragment;
import com.huhoochat.R;

public class WorkerControlAdapter extends WorkerPickAdapter2 {

	public WorkerControlAdapter(Context context) {
		super(context);
	}

	/**
	 * Read once per instance, after the superclass constructor returns; the listeners read it at
	 * click time, so assigning this public field later changes what already-created rows do.
	 */
	public String workControlMode = PreferenceStore.getInstance(AppContextHolder.getAppContext()).getString(
			"workcontrol");

	@Override
	protected int getItemLayoutId() {
		return R.layout.chat_view_list_item_worker;
	}

	@Override
	protected View createItemView() {
		View convertView = super.createItemView();
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag(R.id.id_position);
				WorkerInfo item = getItem(position);
				if (item != null) {
					if (item.getUserId() != 0) {
						// "1".equals also handles a null preference, which falls through to the
						// plain chat branch.
						if ("1".equals(workControlMode)) {
							// Both collections are static and shared with the search fragment, and
							// they are read at click time, so the current selection decides.
							if (MemberSearchFragment.selectedDeptIds.contains(item.getWorkerid())
									|| MemberSearchFragment.selectedWorkerIds.contains(item.getUserId())) {
								Conversation conversation = new Conversation();
								conversation.setChatType(1);
								conversation.setTargetId(item.getUserId());
								conversation.setTargetName(item.getFullname());
								conversation.setTargetAvatar(item.getUserAvatar());
								Intent intent = new Intent(getContext(), ActSolviniaChat.class);
								intent.putExtra("conversation", conversation);
								getContext().startActivity(intent);
							} else {
								// A worker outside the selected departments and workers gets the
								// profile instead of a chat.
								openProfile(item);
							}
						} else {
							// Outside mode "1" every bound worker opens a chat, built the same way
							// as above.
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
	 * The real name is set only when the worker has user info; the corp id goes along under
	 * "corp_id".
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
	 * Also registers the base class's empty-list listener.
	 */
	public WorkerControlAdapter(Context context, OnEmptyListener listener) {
		super(context);
		setOnEmptyListener(listener);
	}
}
