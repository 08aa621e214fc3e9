/*
 * Lists roster requests, each row showing an avatar, a name and a status text or button. The name
 * is the local roster display name when the target user is found in the database, otherwise the
 * name from the notice. What a row shows depends on whether the session user sent the request.
 * Tapping the confirm button on an incoming pending request builds a HandleRosterRequestReq and
 * hands it to the listener. Tapping the row opens the target user's profile, adding the local
 * remark when the session user sent the request. Both handlers resolve their notice through
 * position tags that each bind rewrites.
 */
package com.solvinia.chat.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.solvinia.android.app.UserSession;
import com.solvinia.chat.bean.RosterNotice;
import com.solvinia.chat.bean.roster.HandleRosterRequestReq;
import com.solvinia.chat.bean.roster.Roster;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.ui.activity.ActSolviniaProfile;
import com.solvinia.chat.ui.group.RosterRequestPresenter;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.solvinia.common.dao.DbQueries;
import com.huhoochat.R;

/**
 * 好友申请适配器
 */
public class RosterNoticeAdapter extends ArrayAdapter<RosterNotice> {

	/**
	 * May be null; the confirm handler checks it before calling.
	 */
	private RosterRequestPresenter listener;

	public RosterNoticeAdapter(Context context) {
		// The layout given here is not used for inflation; getView inflates its own layout.
		super(context, R.layout.chat_view_list_item_notice);
	}

	private int getItemLayout() {
		return R.layout.chat_view_list_item_notice;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RosterNoticeViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					getItemLayout(), null);

			viewHolder = new RosterNoticeViewHolder();
			viewHolder.avatar = (LoadableUserAvatar) convertView
					.findViewById(R.id.id_avatar);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.id_name);
			viewHolder.contentView = (TextView) convertView
					.findViewById(R.id.id_notice_content);
			viewHolder.confirmButton = (Button) convertView
					.findViewById(R.id.id_confirm);

			// Attached once per inflated row; the notice comes from the button's position tag, so
			// recycling keeps it pointed at the current row.
			viewHolder.confirmButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag(R.id.id_position);
					RosterNotice notice = getItem(pos);
					// Only status 1 builds a request; a tap on any other status does nothing.
					if (notice.getStatus() == 1L) {// 未处理
						HandleRosterRequestReq req = new HandleRosterRequestReq(
								notice.getRequestId(), notice, 1, "", "");
						if (listener != null) {
							listener.handleRequest(req);
						}
					}
				}
			});

			// 详情
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag(R.id.id_position);
					RosterNotice notice = getItem(pos);
					// 好友验证信息
					UserInfo userInfo = new UserInfo();
					// The profile opens for the target user of the notice, with the name and
					// avatar carried in the notice.
					userInfo.setUserId(notice.getTargetUserId());
					userInfo.setRealName(notice.getUserName());
					userInfo.setAvatar(notice.getUserAvatar());

					final Intent intent = new Intent(getContext(),
							ActSolviniaProfile.class);
					intent.putExtra("user_info", userInfo);
					intent.putExtra("handle_roster_req", true);
					// 查看已添加的好友
					if (notice.getFromUserId() == UserSession.getInstance()
							.getUserId()) {
						// A remark is added only for requests the session user sent, and only when
						// the database has one.
						String remark = DbQueries.getRemark(String
								.valueOf(notice.getTargetUserId()));
						if (remark != null) {
							intent.putExtra("remark", remark);
						}
					}

					getContext().startActivity(intent);

				}
			});
		} else {
			viewHolder = (RosterNoticeViewHolder) convertView.getTag();
		}

		RosterNotice notice = getItem(position);
		viewHolder.avatar.setSource(notice.getUserAvatar());
		// The local roster entry, when present, takes priority over the name stored in the notice.
		Roster roster = DbQueries
				.getRoster(String.valueOf(notice.getTargetUserId()));
		if (roster != null) {
			viewHolder.nameView.setText(roster.getRosterDisplayName());
		} else {
			viewHolder.nameView.setText(notice.getUserName());
		}
		// 自己加别人
		if (notice.getFromUserId() == UserSession.getInstance().getUserId()) {
			viewHolder.confirmButton.setVisibility(View.GONE);
			// Status 2 and 3 show the agreed and rejected strings with an empty format argument;
			// any other status shows the verify message.
			if (notice.getStatus() == 2L) {
				viewHolder.contentView.setText(getContext().getString(
						R.string.agreed, ""));
			} else if (notice.getStatus() == 3L) {
				viewHolder.contentView.setText(getContext().getString(
						R.string.rejected, ""));
			} else {
				viewHolder.contentView.setText(notice.getVerifyMessage());
			}
		} else {
			viewHolder.contentView.setText(notice.getVerifyMessage());
			viewHolder.confirmButton.setVisibility(View.VISIBLE);

			// The button's label, background and clickability are set on every bind because
			// recycled rows keep the previous row's state. Any status other than 1 or 2 falls to
			// the reject branch.
			if (notice.getStatus() == 1L) {// 未处理
				viewHolder.confirmButton.setText(R.string.wating);
				viewHolder.confirmButton.setBackgroundDrawable(getContext()
						.getResources().getDrawable(R.drawable.grey_button));
				viewHolder.confirmButton.setClickable(true);
			} else if (notice.getStatus() == 2L) {// 同意
				viewHolder.confirmButton.setText(R.string.agree);
				viewHolder.confirmButton.setBackgroundColor(0);
				viewHolder.confirmButton.setClickable(false);
			} else {
				// 拒绝
				viewHolder.confirmButton.setText(R.string.reject);
				viewHolder.confirmButton.setBackgroundColor(0);
				viewHolder.confirmButton.setClickable(false);
			}
		}

		// The holder and the position tags use separate slots, so both survive. The position tags
		// are refreshed so the click handlers see this row.
		convertView.setTag(viewHolder);
		convertView.setTag(R.id.id_position, position);
		viewHolder.confirmButton.setTag(R.id.id_position, position);

		return convertView;
	}

	private static class RosterNoticeViewHolder {
		public LoadableUserAvatar avatar;
		public TextView nameView;
		public TextView contentView;
		public Button confirmButton;
	}

	public void setListener(RosterRequestPresenter listener) {
		this.listener = listener;
	}
}
