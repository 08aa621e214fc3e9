/*
 * Shows the conversation list, one row per conversation, with an unread badge, formatted time, a
 * name and a message preview cut to fit the screen width, and opens the chat or notice screen on
 * tap. Rows are drawn from the ArrayAdapter's own items, while the conversations field keeps a
 * separate full copy that the filter searches and restores from. Each row stores its holder as the
 * default tag and its position under id_position, and the adapter itself handles clicks and long
 * clicks by reading that position back. Long presses go to the registered ConversationFragment,
 * and an empty filter result goes to the EmptyResultListener.
 */
package com.solvinia.chat.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.chat.bean.Conversation;
import com.solvinia.chat.bean.InstantMessage;
import com.solvinia.chat.bean.roster.Roster;
import com.solvinia.chat.ui.activity.ActSolviniaChat;
import com.solvinia.chat.ui.activity.ActSolviniaNotice;
import com.solvinia.chat.ui.group.ConversationFragment;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.solvinia.chat.util.EmoticonMessages;
import com.solvinia.chat.util.TimeFormatter;
import com.solvinia.common.dao.DbQueries;
import com.solvinia.common.util.ScreenUtils;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConversationAdapter extends ArrayAdapter<Conversation> implements
		OnClickListener, OnLongClickListener, Filterable {

	/**
	 * publishResults calls this directly whenever a search matches nothing.
	 */
	private EmptyResultListener emptyResultListener;
	private ConversationFilter filter = new ConversationFilter();
	/**
	 * Full list the filter searches and restores from, kept apart from the adapter's displayed
	 * items.
	 */
	private List<Conversation> conversations = new ArrayList<Conversation>();

	public static class ConversationHolder {
		LoadableUserAvatar avatarView = null;
		TextView unreadCountView = null;
		TextView nameView = null;
		TextView timeView = null;
		TextView authorNameView = null;
		TextView contentView = null;
		LinearLayout contentLayout = null;
	}

	/**
	 * Only replaces the filter's source list; it neither changes the displayed items nor notifies
	 * the view.
	 */
	public void setConversations(List<Conversation> conversations) {
		this.conversations.clear();
		this.conversations.addAll(conversations);
	}

	private Context context;

	/**
	 * Matches a bracketed token such as [smile] whose content has no [, ], | or ^ characters;
	 * splitMessage keeps each match whole.
	 */
	private Pattern emojiPattern = Pattern.compile("\\[([^\\[|^\\]]+)\\]");// 添加emoji表情用的：正则式

	public ConversationAdapter(Context context) {
		// -1 is passed as the resource id because getView inflates its own layouts.
		super(context, -1);

		this.context = context;
	}

	private int getLayoutId() {
		return R.layout.chat_view_list_item_conversation;
	}

	/**
	 * 有两种Item布局
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// 0 for group conversations and 1 otherwise, matching the two layouts getView inflates.
		if (getItem(position).isGroupMessage()) {
			return 0;
		} else {
			return 1;
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View hitView = convertView;
		ConversationHolder views = null;
		Conversation mess = null;

		// Holder lookups and listeners are set once per inflated view; the list only recycles a
		// view into a row of the same view type, so the cached holder fits the layout.
		if (hitView == null) {
			// 单聊
			if (getItemViewType(position) == 1) {
				hitView = LayoutInflater.from(getContext()).inflate(
						getLayoutId(), null);

			} else {
				// 群聊
				hitView = LayoutInflater.from(getContext()).inflate(
						R.layout.chat_view_list_item_conversation_group, null);

			}

			views = new ConversationHolder();
			views.unreadCountView = (TextView) hitView
					.findViewById(R.id.id_unread_count);
			views.timeView = (TextView) hitView.findViewById(R.id.id_time);
			views.avatarView = (LoadableUserAvatar) hitView
					.findViewById(R.id.id_avatar);
			views.nameView = (TextView) hitView.findViewById(R.id.id_name);
			views.authorNameView = (TextView) hitView.findViewById(R.id.id_author_name);
			views.contentView = (TextView) hitView.findViewById(R.id.id_content);
			views.contentLayout = (LinearLayout) hitView.findViewById(R.id.ll_content);
			
			hitView.setTag(views);
			hitView.setOnClickListener(this);
			hitView.setOnLongClickListener(this);
		} else {
			views = (ConversationHolder) hitView.getTag();
		}

		// The position is refreshed on every bind so the shared click handlers open the
		// conversation this view now shows.
		hitView.setTag(R.id.id_position, position);
		mess = getItem(position);
        
		//显示未读数
		if (mess.getUnreadCount() > 0L && mess.getUnreadCount() <= 99L) {
			views.unreadCountView.setVisibility(View.VISIBLE);
			views.unreadCountView.setText(String.valueOf(mess.getUnreadCount()));
		} else if (mess.getUnreadCount() > 99L) {
			views.unreadCountView.setVisibility(View.VISIBLE);
			views.unreadCountView.setText("99+");
		} else {
			views.unreadCountView.setVisibility(View.GONE);
		}
		// 时间显示
		views.timeView.setText(TimeFormatter.format(mess.getTime()));
		// 消息内容
		if (mess.isNoticeMessage()) {
			// Notice rows replace the stored message with a formatted resource string chosen by
			// direction code and by whether the current user sent it; any other code keeps the
			// original message text.
			String targetName = mess.getTargetName();
			String message = mess.getMessage();
			if (mess.getFrom() == UserSession.getInstance().getUserId()) {
				if (2 == mess.getDirection()) {
					message = getContext().getString(R.string.agreed,
							targetName);
				} else if (3 == mess.getDirection()) {
					message = getContext().getString(R.string.rejected,
							targetName);
				}
			} else {
				if (1 == mess.getDirection()) {
					message = getContext().getString(
							R.string.waiting_friend_req_desc, targetName);
				} else if (2 == mess.getDirection()) {
					message = getContext().getString(
							R.string.accept_friend_req_desc, targetName);
				} else if (3 == mess.getDirection()) {
					message = getContext().getString(
							R.string.reject_friend_req_desc, targetName);
				}
			}
			views.contentView.setText(message);
			views.nameView.setText(R.string.verfy_message);
			views.avatarView.setSource((String) null);
			views.avatarView.setImageResource(R.drawable.ic_notice);
			views.authorNameView.setText("");
			views.authorNameView.setVisibility(View.GONE);
		} else if (mess.isGroupMessage()) {
			// Available width for the preview is the display width minus the avatar and
			// author-name widths as currently measured.
			int maxWidth = ((Activity) context).getWindowManager()
					.getDefaultDisplay().getWidth()
					- views.avatarView.getWidth()
					- views.authorNameView.getWidth();

			int i = 0;
			int currentLinewidth = 0;
			String str = "";

			List<String> strlist = splitMessage(mess.getMessage());

			// 按可用宽度截断消息内容
			while (i < strlist.size()) {
				// Tokens are appended one at a time and the width is checked before each append,
				// so the text can run one token past maxWidth; for example with maxWidth 100 and
				// text measuring 98, one more token is still added before the loop stops.
				currentLinewidth = ScreenUtils.measureTextWidth(
						views.contentView, str);
				if (currentLinewidth > maxWidth) {
					break;
				}
				str += strlist.get(i);
				i++;
			}

			// Leftover tokens mean the preview was cut, so an ellipsis is appended before the text
			// goes through EmoticonMessages.toSpannable.
			if (i < strlist.size()) {
				views.contentView.setText(EmoticonMessages.toSpannable(str
						+ "...", getContext(), null, true));
			} else {
				views.contentView.setText(EmoticonMessages.toSpannable(str,
						getContext(), null, true));
			}
			views.nameView.setText(mess.getTargetName());
			views.avatarView.setAvatarResId(R.drawable.ic_group);
			views.avatarView.setSource(mess.getTargetAvatar());

			// Broadcast messages hide the author name; other group messages show it.
			if (mess.getMessageType() != InstantMessage.MessageType.BROADCAST) {
				views.authorNameView.setText(mess.getAuthorName());
				views.authorNameView.setVisibility(View.VISIBLE);
			} else {
				views.authorNameView.setText("");
				views.authorNameView.setVisibility(View.GONE);
			}
		} else {
			// Single chats subtract a fixed 60 pixels instead of measuring the avatar.
			int maxWidth = ((Activity) context).getWindowManager()
					.getDefaultDisplay().getWidth() - 60;

			int i = 0;
			int currentLinewidth = 0;
			String str = "";

			List<String> strlist = splitMessage(mess.getMessage());

			// 按可用宽度截断消息内容
			while (i < strlist.size()) {
				currentLinewidth = ScreenUtils.measureTextWidth(
						views.contentView, str);
				if (currentLinewidth > maxWidth) {
					break;
				}
				str += strlist.get(i);
				i++;
			}

			if (i < strlist.size()) {
				views.contentView.setText(EmoticonMessages.toSpannable(str
						+ "...", getContext(), null, true));
			} else {
				views.contentView.setText(EmoticonMessages.toSpannable(str,
						getContext(), null, true));
			}

			// 有备注时显示备注名，否则显示会话名称
			Roster rosterTemp = DbQueries.getRoster(String.valueOf(mess
					.getTargetId()));
			if (rosterTemp == null || rosterTemp.getRemark() == null
					|| rosterTemp.getRemark().isEmpty()) {
				views.nameView.setText(mess.getTargetName());
			} else {
				views.nameView.setText(rosterTemp.getRemark());
				// Writing the remark into the conversation means the filter, which matches on
				// target name, also finds it by remark.
				mess.setTargetName(rosterTemp.getRemark());
			}
			views.avatarView.setAvatarResId(R.drawable.ic_avatar);

			views.avatarView.setSource(mess.getTargetAvatar());
			views.authorNameView.setVisibility(View.GONE);
			views.authorNameView.setText("");
		}

		return hitView;
	}

	// 将消息拆分为单个字符，表情代码[xxx]作为整体保留
	private List<String> splitMessage(String content) {

		List<String> strlist = new ArrayList<String>();

		// For example "ab[smile]c" yields a, b, [smile], c; text without brackets yields one entry
		// per char, and an empty string an empty list.
		Matcher matcher = emojiPattern.matcher(content);
		int lastIndex = 0;
		int i = 0;
		while (matcher.find()) {
			for (i = lastIndex; i < matcher.start(); i++)
				strlist.add(String.valueOf(content.charAt(i)));
			strlist.add(content.substring(matcher.start(), matcher.end()));
			lastIndex = matcher.end();
		}

		for (i = lastIndex; i < content.length(); i++)
			strlist.add(String.valueOf(content.charAt(i)));

		return strlist;
	}

	@Override
	public void onClick(View v) {
		// Notice conversations open the notice screen with no extras; others pass the conversation
		// to the chat screen.
		Conversation conv = getItem((Integer) v.getTag(R.id.id_position));
		if (conv != null) {
			if(conv.isNoticeMessage()) {
				Intent intent = new Intent(getContext(), ActSolviniaNotice.class);
				getContext().startActivity(intent);
			} else {
				Intent intent = new Intent(getContext(), ActSolviniaChat.class);
				intent.putExtra("conversation", conv);
				getContext().startActivity(intent);	
			}
		}
	}

	private ConversationFragment longClickListener;

	@Override
	public boolean onLongClick(View v) {
		// Returns true, consuming the press, whenever a conversation and listener exist, even for
		// notice rows where no delete dialog is shown.
		Conversation conv = getItem((Integer) v.getTag(R.id.id_position));
		if (conv != null && longClickListener != null) {
			if (!conv.isNoticeMessage()) {
				longClickListener.showDeleteDialog(conv);
			}
			return true;
		}
		return false;
	}

	public void setLongClickListener(ConversationFragment listener) {
		this.longClickListener = listener;
	}

	private class ConversationFilter extends Filter {

		@Override
		protected FilterResults performFiltering(final CharSequence pattern) {
			final String p = pattern.toString();
			final FilterResults results = new FilterResults();
			final List<Conversation> newList = new ArrayList<Conversation>();

			if (!TextUtils.isEmpty(p)) {
				if (!CollectionUtils.isEmpty(conversations)) {
					for (int i = 0; i < conversations.size(); i++) {
						Conversation value = conversations.get(i);
						// Matching compares the pattern against each conversation's target name,
						// or against this fixed verification label for notice rows.
						String relationName = "验证消息";
						if (!value.isNoticeMessage()) {
							if (value.isGroupMessage()) {
								relationName = value.getTargetName();
							} else {
								relationName = value.getTargetName();
							}

						}
						if (relationName.contains(p)) {
							newList.add(value);
						}
					}
					results.count = newList.size();
					results.values = newList;
				} else {
					// Null values with count -1 tell publishResults to restore the full list; this
					// happens for an empty pattern or an empty source list.
					results.values = null;
					results.count = -1;
					
				}
				
			} else {
				results.values = null;
				results.count = -1;

			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence charSequence,
				FilterResults results) {
			// Null values restore every saved conversation; an empty match list clears the rows
			// and notifies the empty-result listener instead of adding anything.
			if (results.values == null) {
				clear();
				if (!CollectionUtils.isEmpty(conversations)) {
					addAll(conversations);
				}

			} else {
				clear();
				if(((ArrayList<Conversation>) results.values).size() == 0) {
					emptyResultListener.onEmptyResult();
				} else {
					addAll((ArrayList<Conversation>) results.values);
				}
			}
			notifyDataSetChanged();

		}

	}

	@Override
	public Filter getFilter() {
		return filter;
	}
	
	public void setEmptyResultListener(EmptyResultListener emptyResultListener) {
		this.emptyResultListener = emptyResultListener;
	}

	public interface EmptyResultListener {
		public void onEmptyResult();
	}
}
