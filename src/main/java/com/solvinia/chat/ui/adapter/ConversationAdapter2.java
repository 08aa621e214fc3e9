/*
 * Lists forward targets in one list of two row types, header and target, chosen by chat type. A
 * tap on a target row builds the display name, adding the member count from the local database for
 * groups, and hands it to ChatActions with the target id. Filtering works on the adapter's current
 * rows and replaces them with the kept rows. The presenter given by setListener only supplies the
 * activity used as context. The empty listener lets the host react when a query leaves no rows.
 */
package com.solvinia.chat.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.solvinia.android.database.DatabaseHelper;
import com.solvinia.chat.bean.Conversation;
import com.solvinia.chat.ui.group.CreateGroupPresenter;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.solvinia.chat.util.ChatActions;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The targets of the forward screen: recent conversations, or in forward mode the search list of
 * groups and contacts, where rows of chat type 0 are section headers ("群组", "联系人"). Tapping a
 * target asks to forward the message to it (ChatActions.sendToContact). The filter keeps targets
 * whose name contains the query, and a header only when a target under it is kept; when nothing
 * is kept the empty listener is called.
 */
public class ConversationAdapter2 extends ArrayAdapter<Conversation> {

	/**
	 * Header rows are the ones whose chat type is 0; every other chat type is a target.
	 */
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_TARGET = 1;

	private CreateGroupPresenter listener;
	private OnEmptyListener emptyListener;
	/**
	 * Only stored and returned through isForwardMode; row building and filtering here do not read
	 * it.
	 */
	private boolean forwardMode;
	private ConversationFilter filter = new ConversationFilter();

	public ConversationAdapter2(Context context) {
		// getView inflates its own rows, so ArrayAdapter never uses this id.
		super(context, -1);
	}

	public void setListener(CreateGroupPresenter listener) {
		this.listener = listener;
	}

	public void setEmptyListener(OnEmptyListener emptyListener) {
		this.emptyListener = emptyListener;
	}

	public boolean isForwardMode() {
		return forwardMode;
	}

	public void setForwardMode(boolean forwardMode) {
		this.forwardMode = forwardMode;
	}

	@Override
	public int getViewTypeCount() {
		// Two types let the list recycle header rows and target rows separately, so a convertView
		// always matches the layout of its position.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getChatType() == 0 ? TYPE_HEADER : TYPE_TARGET;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be tapped or selected; only target rows react.
		return getItemViewType(position) == TYPE_TARGET;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Conversation conv = getItem(position);
		if (getItemViewType(position) == TYPE_HEADER) {
			if (convertView == null) {
				// Inflating without a parent is why the row layout's own root layout params are
				// not applied.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_view_list_item_forward_header, null);
			}
			((TextView) convertView.findViewById(R.id.id_name)).setText(conv.getTargetName());
			return convertView;
		}

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.chat_view_list_item_forward, null);
		}
		TextView nameView = (TextView) convertView.findViewById(R.id.id_name);
		LoadableUserAvatar avatarView = (LoadableUserAvatar) convertView.findViewById(R.id.id_avatar);
		nameView.setText(conv.getTargetName());
		avatarView.setAvatarResId(conv.isGroupMessage() ? R.drawable.ic_group : R.drawable.ic_avatar);
		avatarView.setSource(conv.getTargetAvatar());
		// Set on every bind, so a recycled row forwards the conversation now at its position, not
		// the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forwardTo(conv);
			}
		});
		return convertView;
	}

	private void forwardTo(Conversation conv) {
		// A missing name becomes empty, so a group with no name is sent as "(3人)" when it has
		// three members.
		String name = conv.getTargetName() == null ? "" : conv.getTargetName();
		if (conv.isGroupMessage()) {
			// sendToContact keeps a group name up to its "(", as in "name(4人)".
			name = name + "(" + countGroupMembers(conv.getTargetId()) + "人)";
		}
		// The presenter's fragment activity is preferred when the fragment is attached; otherwise
		// the adapter's own context is used.
		Context context = listener != null && listener.getFragment() != null ? listener.getFragment().getActivity()
				: getContext();
		new ChatActions(context).sendToContact(Long.valueOf(conv.getTargetId()), name, conv.isGroupMessage());
	}

	private int countGroupMembers(long groupId) {
		int count = 0;
		// Counts distinct user ids, so a member listed twice counts once; the count stays 0 when
		// the query returns no cursor or no row.
		Cursor cursor = DatabaseHelper.getInstance().query("SELECT COUNT(DISTINCT _user_id) FROM _groups_member WHERE _id = ?",
				new String[] { String.valueOf(groupId) });
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			// Closed here because the cursor comes from the shared database helper and is not
			// kept.
			cursor.close();
		}
		return count;
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	private class ConversationFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// A null query counts as empty, and an empty query keeps every target with its header.
			String pattern = constraint == null ? "" : constraint.toString();
			List<Conversation> matches = new ArrayList<Conversation>();
			// Holds the last header seen until a target under it is kept; it is then added once
			// and cleared. For rows 群组, A, B, 联系人, C and query "B" the result is 群组, B.
			Conversation header = null;
			// Reads the adapter's current rows, which publishResults replaces, so each filter
			// works on what the previous one left.
			for (int i = 0; i < getCount(); i++) {
				Conversation conv = getItem(i);
				if (conv.getChatType() == 0) {
					header = conv;
				} else if (TextUtils.isEmpty(pattern)
						|| (conv.getTargetName() != null && conv.getTargetName().contains(pattern))) {
					if (header != null) {
						matches.add(header);
						header = null;
					}
					matches.add(conv);
				}
			}
			FilterResults results = new FilterResults();
			results.values = matches;
			results.count = matches.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Rows are cleared first so the kept rows are not appended after the old ones.
			clear();
			List<Conversation> matches = (List<Conversation>) results.values;
			// With no match the list stays empty and only the listener is told; no placeholder row
			// is added.
			if (matches.isEmpty()) {
				if (emptyListener != null) {
					emptyListener.onEmpty();
				}
			} else {
				addAll(matches);
			}
			notifyDataSetChanged();
		}
	}

	public interface OnEmptyListener {
		void onEmpty();
	}
}
