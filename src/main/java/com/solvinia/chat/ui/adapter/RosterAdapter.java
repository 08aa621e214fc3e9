/*
 * Lists roster contacts by display name and avatar. Tapping a row opens a chat with chat type 1
 * aimed at that contact, and tapping the avatar opens the contact's profile along with its remark.
 * Both click listeners are attached once, when a row view is inflated, and find their row through
 * a position tag that every bind rewrites.
 */
package com.solvinia.chat.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvinia.chat.bean.Conversation;
import com.solvinia.chat.bean.roster.Roster;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.ui.activity.ActSolviniaChat;
import com.solvinia.chat.ui.activity.ActSolviniaProfile;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.huhoochat.R;

/**
 * RosterAdapter for roster list.
 */
public class RosterAdapter extends ArrayAdapter<Roster> {

	public RosterAdapter(Context context) {
		// The -1 resource is never inflated because getView is overridden and takes its layout
		// from getLayoutId.
		super(context, -1);
	}

	private int getLayoutId() {
		return R.layout.chat_view_list_item_roster;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the position stored at bind time, so a recycled view acts for the row
					// it shows now, not the one it was first created for.
					int position = (Integer) v.getTag(R.id.id_position);
					Roster item = getItem(position);
					if (item != null) {						
						Conversation conversation = new Conversation();
						conversation.setChatType(1);
						conversation.setTargetId(item.getRosterUserId());
						conversation.setTargetName(item.getRosterDisplayName());
						
						Intent intent = new Intent(getContext(), ActSolviniaChat.class);
						intent.putExtra("conversation", conversation);
						getContext().startActivity(intent);
						
					}
				}
			});
			convertView.findViewById(R.id.id_avatar).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag(R.id.id_position);
					Roster item = getItem(position);
					if (item != null) {
						UserInfo userInfo = new UserInfo();
						userInfo.setUserId(item.getRosterUserId());
						userInfo.setRealName(item.getRosterDisplayName());
						userInfo.setAvatar(item.getUserAvatar());
						Intent intent = new Intent(getContext(), ActSolviniaProfile.class);
						intent.putExtra("user_info", userInfo);
						// The remark travels as its own extra beside the user info.
						intent.putExtra("remark", item.getRemark());
						getContext().startActivity(intent);
					}
				}
			});
		}
		TextView name = (TextView) convertView.findViewById(R.id.id_name);
		LoadableUserAvatar avatar = (LoadableUserAvatar) convertView.findViewById(R.id.id_avatar);
		name.setText(getItem(position).getRosterDisplayName());
		avatar.setSource(getItem(position).getUserAvatar());
		// Both tags must be refreshed on every bind; the two click listeners depend on them to
		// find the current row.
		convertView.setTag(R.id.id_position, position);
		convertView.findViewById(R.id.id_avatar).setTag(R.id.id_position, position);
		return convertView;
	}
}
