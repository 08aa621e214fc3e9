/*
 * Fills a grid of group members, each cell showing a name and avatar. While deleteMode is on,
 * every member other than the session user also gets a delete badge. An entry with user id 0 is
 * drawn as the add button, and a null entry is drawn blank. setDeleteMode only stores the flag, so
 * the caller has to refresh the grid for the badges to change.
 */
package com.solvinia.chat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solvinia.android.app.UserSession;
import com.solvinia.chat.bean.GroupMemberInfo;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.huhoochat.R;

public class GroupMemberAdapter extends ArrayAdapter<GroupMemberInfo> {

	/**
	 * Read on every bind; changing it shows no effect until the views are rebound.
	 */
	private boolean deleteMode = false;

	public GroupMemberAdapter(Context context) {
		super(context, -1);
	}

	protected int getItemLayout() {
		return R.layout.chat_view_grid_item_gmember;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					getItemLayout(), null);
		}

		// The delete badge is hidden on every bind before the checks below, so a recycled cell
		// never keeps a badge from an earlier member.
		GroupMemberInfo gmi = getItem(position);
		// 删除图标
		convertView.findViewById(R.id.id_delete).setVisibility(View.GONE);
		
		if (null != gmi) {
			// User id 0 marks the add cell rather than a real member.
			if (gmi.getUserId() != 0) {
				// The session user never gets a badge, even in delete mode.
				if (gmi.getUserId() != UserSession.getInstance().getUserId()
						&& deleteMode) {
					convertView.findViewById(R.id.id_delete).setVisibility(
							View.VISIBLE);
				}
				// 名字
				TextView name = (TextView) convertView
						.findViewById(R.id.id_name);
				name.setText(gmi.getName());
				// 头像
				((LoadableUserAvatar) convertView.findViewById(R.id.id_avatar))
						.setSource(gmi.getUserAvatar());
			} else {
				// 最后一项为 加号
				TextView name = (TextView) convertView
						.findViewById(R.id.id_name);
				// The avatar source is cleared before the add icon is set, so the cell no longer
				// points at a member's avatar.
				name.setText("");
				((LoadableUserAvatar) convertView.findViewById(R.id.id_avatar))
						.setSource(null);
				((LoadableUserAvatar) convertView.findViewById(R.id.id_avatar))
						.setImageResource(R.drawable.btn_add);
			}
		} else {
			TextView name = (TextView) convertView.findViewById(R.id.id_name);
			name.setText("");
			((LoadableUserAvatar) convertView.findViewById(R.id.id_avatar))
					.setSource(null);
		}

		// The position tag is rewritten on each bind for whatever reads it from the cell.
		convertView.setTag(R.id.id_position, position);
		return convertView;
	}

	public boolean isDeleteMode() {
		return deleteMode;
	}

	public void setDeleteMode(boolean deleteMode) {
		this.deleteMode = deleteMode;
	}

}
