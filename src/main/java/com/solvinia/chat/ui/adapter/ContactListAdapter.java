/*
 * Shows one list made of corp rows followed by friend (roster) rows, with alphabet section headers
 * mixed in, and opens member, chat or profile screens when rows are tapped. Positions map first
 * onto the corps list and then onto the rosters list, so getCount, getItem and getItemType all
 * rely on that order. setCorps and setRosters keep a displayed copy and an original copy of each
 * list. The filter narrows only the displayed rosters and empties the displayed corps, and
 * resetFilter copies the originals back. Methods that write these lists lock on the adapter, as do
 * the filter's snapshot and publish steps.
 */
package com.solvinia.chat.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.solvinia.android.bean.IAlphabetSection;
import com.solvinia.chat.bean.Conversation;
import com.solvinia.chat.bean.CorpInfo;
import com.solvinia.chat.bean.RosterInfo;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.bean.corp.Corp;
import com.solvinia.chat.bean.roster.Roster;
import com.solvinia.chat.bean.userinfo.UserInfo;
import com.solvinia.chat.ui.activity.ActSolviniaChat;
import com.solvinia.chat.ui.activity.ActSolviniaCorpMembers;
import com.solvinia.chat.ui.activity.ActSolviniaProfile;
import com.solvinia.chat.ui.widget.load.LoadableUserAvatar;
import com.solvinia.common.dao.DbQueries;
import com.solvinia.oa.institution.activity.ActSolviniaSearchInstiMember;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends BaseAdapter implements Filterable {

	/**
	 * Cached child views of one inflated row, stored on the row under the id_views_holder tag;
	 * avatarView stays null for corp and header rows.
	 */
	private class ContactHolder {
		TextView nameView;
		LoadableUserAvatar avatarView;
	}

	/**
	 * Single instance handed out by getFilter, so repeated filter calls reuse it.
	 */
	private ContactFilter filter = new ContactFilter();
	/**
	 * Unfiltered corps from the last setCorps call; resetFilter restores corps from it.
	 */
	private List<CorpInfo> originalCorps = new ArrayList<CorpInfo>();
	/**
	 * Corps currently displayed; they occupy positions 0 to size-1 and are emptied whenever filter
	 * results are published.
	 */
	private List<CorpInfo> corps = new ArrayList<CorpInfo>();
	/**
	 * Unfiltered rosters from the last setRosters call, the source resetFilter restores from.
	 */
	private List<RosterInfo> originalRosters = new ArrayList<RosterInfo>();
	/**
	 * Rosters currently displayed, placed after the corps; the filter searches and replaces this
	 * list, so a second filter narrows the previous result rather than the originals.
	 */
	private List<RosterInfo> rosters = new ArrayList<RosterInfo>();
	private Context context;

	/**
	 * 单位View的Type
	 */
	public static final int TYPE_CORP = 1;

	/**
	 * 好友View的Type
	 */
	public static final int TYPE_ROSTER = 2;

	/**
	 * 无效的ViewType
	 */
	public static final int TYPE_INVALID = 3;

	public ContactListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * 获取单位的Size
	 */
	public int getCorpCount() {
		// Equals the position of the first roster row, since corps come first.
		int corpCount = 0;

		if (corps != null) {
			corpCount += corps.size();
		}

		return corpCount;
	}

	@Override
	public int getCount() {
		// Total rows is corps plus rosters; for example 2 corps and 3 rosters give 5.
		int count = 0;

		if (corps != null) {
			count += corps.size();
		}

		if (rosters != null) {
			count += rosters.size();
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		Object item = null;

		// A position outside 0..getCount()-1 yields TYPE_INVALID, so no case matches and null is
		// returned.
		switch (getItemType(position)) {
		case TYPE_CORP:
			item = corps.get(position);
			break;

		case TYPE_ROSTER:
			int lastCorpIndex = 0;

			if (corps != null) {
				lastCorpIndex = corps.size();
			}

			// Rosters are indexed after the corps: with 2 corps, position 3 reads rosters.get(1).
			item = rosters.get(position - lastCorpIndex);
			break;
		}

		return item;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the lists change.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View hitView = convertView;
		Object item = getItem(position);

		// Every item also reports a section type: 0 is a corp or friend row, 1 is an alphabet
		// header drawn from the shared section layout.
		switch (((IAlphabetSection) item).getSectionType()) {
		case 0:
			int viewType = getItemType(position);

			final ContactHolder holder;

			if (hitView == null) {
				if (viewType == ContactListAdapter.TYPE_CORP) {
					hitView = LayoutInflater.from(context).inflate(
							R.layout.chat_view_list_item_corp, null);
					holder = new ContactHolder();

					holder.nameView = (TextView) hitView
							.findViewById(R.id.id_name);

					hitView.setTag(R.id.id_views_holder, holder);
					hitView.setTag(R.id.id_type, 0);
				} else {
					hitView = LayoutInflater.from(context).inflate(
							R.layout.chat_view_list_item_roster, null);
					holder = new ContactHolder();

					holder.nameView = (TextView) hitView
							.findViewById(R.id.id_name);
					holder.avatarView = (LoadableUserAvatar) hitView
							.findViewById(R.id.id_avatar);

					hitView.setTag(R.id.id_views_holder, holder);
					hitView.setTag(R.id.id_type, 0);
				}
			} else {
				// The id_type tag records which kind of row a view was built for (0 for item rows,
				// 1 for headers); a recycled view tagged as a header is discarded and a fresh item
				// layout inflated, while views tagged 0 keep their holder.
				if (((Integer) hitView.getTag(R.id.id_type)) != 0) {
					if (viewType == ContactListAdapter.TYPE_CORP) {
						hitView = LayoutInflater.from(context).inflate(R.layout.chat_view_list_item_corp,
										null);
						holder = new ContactHolder();

						holder.nameView = (TextView) hitView.findViewById(R.id.id_name);

						hitView.setTag(R.id.id_views_holder, holder);
						hitView.setTag(R.id.id_type, 0);
					} else {
						hitView = LayoutInflater.from(context).inflate(
								R.layout.chat_view_list_item_roster, null);
						holder = new ContactHolder();

						holder.nameView = (TextView) hitView
								.findViewById(R.id.id_name);
						holder.avatarView = (LoadableUserAvatar) hitView
								.findViewById(R.id.id_avatar);

						hitView.setTag(R.id.id_views_holder, holder);
						hitView.setTag(R.id.id_type, 0);
					}
				} else {
					holder = (ContactHolder) hitView.getTag(R.id.id_views_holder);
				}
			}

			// Click listeners are reassigned on every bind because a recycled view may now show a
			// different position; each listener looks the item up again with getItem at click
			// time.
			switch (getItemType(position)) {
			case TYPE_CORP:
				hitView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						CorpInfo corpInfo = (CorpInfo) getItem(position);
						Corp corp = corpInfo.getCorp();
						if (corp != null) {
							// Corp type 1 opens the corp member list; every other type opens the
							// institution member search, both receiving the Corp under the "corp"
							// extra.
							if (corp.getCorpType() == 1) {
								Intent intent = new Intent(ContactListAdapter.this.context, ActSolviniaCorpMembers.class);

								intent.putExtra("corp", corp);

								context.startActivity(intent);
							} else {
								Intent intent = new Intent(ContactListAdapter.this.context, ActSolviniaSearchInstiMember.class);
								
								intent.putExtra("corp", corp);
								
								context.startActivity(intent);
							}
						}
					}
				});

				holder.nameView.setText(((CorpInfo) item).getCorp()
						.getFullName());
				break;

			case TYPE_ROSTER:
				hitView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Roster roster = ((RosterInfo) getItem(position)).getRoster();

						if (roster != null) {
							// Builds a one-to-one conversation (chat type 1) from the roster's
							// user id, display name and avatar and hands it to the chat screen.
							Conversation conversation = new Conversation();

							conversation.setChatType(1);
							conversation.setTargetId(roster.getRosterUserId());
							conversation.setTargetName(roster.getRosterDisplayName());
							conversation.setTargetAvatar(roster.getUserAvatar());

							Intent chatIntent = new Intent(ContactListAdapter.this.context, ActSolviniaChat.class);
							
							chatIntent.putExtra("conversation", conversation);
							
							context.startActivity(chatIntent);
						}
					}
				});

				holder.nameView.setText(((RosterInfo) item).getRoster()
						.getRosterDisplayName());
				
				holder.avatarView.setSource(
						((RosterInfo) item).getRoster().getUserAvatar());
				
				// Tapping just the avatar opens the profile instead of the chat.
				holder.avatarView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						RosterInfo rosterInfo = (RosterInfo) getItem(position);
						Roster roster = rosterInfo.getRoster();
						UserInfo userInfo = new UserInfo();
						userInfo.setUserId(roster.getRosterUserId());
						userInfo.setAvatar(roster.getUserAvatar());
						WorkerInfo workerInfo = DbQueries.getWorkerInfoByUserId(roster.getRosterUserId());
						// The real name prefers the worker record's full name from the database
						// and falls back to the roster's user name when there is no record or no
						// full name.
						if (workerInfo != null && workerInfo.getFullname() != null) {
							userInfo.setRealName(workerInfo.getFullname());
						} else {
							userInfo.setRealName(roster.getUserName());
						}
						Intent intent = new Intent(context, ActSolviniaProfile.class);
						intent.putExtra("user_info", userInfo);
						intent.putExtra("remark", roster.getRemark());
						context.startActivity(intent);
					}
				});
				break;
			}
			break;

		case 1:
			final ContactHolder sectionHolder;

			if (hitView == null) {
				hitView = LayoutInflater.from(context).inflate(R.layout.common_view_list_section, null);
				sectionHolder = new ContactHolder();

				sectionHolder.nameView = (TextView) hitView.findViewById(R.id.id_name);

				hitView.setTag(R.id.id_views_holder, sectionHolder);
				hitView.setTag(R.id.id_type, 1);
			} else {
				// A recycled item view cannot host a header, so a view whose id_type tag is not 1
				// is replaced.
				if (((Integer) hitView.getTag(R.id.id_type)) != 1) {
					hitView = LayoutInflater.from(context).inflate(R.layout.common_view_list_section, null);
					sectionHolder = new ContactHolder();

					sectionHolder.nameView = (TextView) hitView.findViewById(R.id.id_name);

					hitView.setTag(R.id.id_views_holder, sectionHolder);
					hitView.setTag(R.id.id_type, 1);
				} else {
					sectionHolder = (ContactHolder) hitView.getTag(R.id.id_views_holder);
				}
			}

			// Header rows only show the section text; no click listener is set for them.
			sectionHolder.nameView.setText(((IAlphabetSection) item)
					.getSectionText());
			break;
		}

		return hitView;
	}

	/**
	 * 获取view对象的Type
	 */
	private int getItemType(int position) {
		int viewType = TYPE_INVALID;
		int count = getCount();

		if (position >= 0 && position < count) {
			// Corps fill positions 0..lastCorpIndex and rosters the positions after them. With 2
			// corps and 3 rosters, lastCorpIndex is 1 and lastRosterIndex 4, so 0-1 are corps and
			// 2-4 rosters; with no corps lastCorpIndex is -1 and every valid position is a roster.
			int lastCorpIndex = -1;

			if (corps != null) {
				lastCorpIndex = corps.size() - 1;
			}

			int lastRosterIndex = lastCorpIndex;

			if (rosters != null) {
				lastRosterIndex += rosters.size();
			}

			if (position <= lastCorpIndex) {
				viewType = TYPE_CORP;
			} else if (position > lastCorpIndex && position <= lastRosterIndex) {
				viewType = TYPE_ROSTER;
			}
		}

		return viewType;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_INVALID;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 1 for a corp, 2 for a roster or 3 for a position out of range.
		return getItemType(position);
	}

	/**
	 * 设置单位列表页的数据
	 */
	public synchronized void setCorps(List<CorpInfo> corps) {
		// Replaces both the displayed and the original copies, so any active filter result is
		// dropped.
		this.corps.clear();
		this.originalCorps.clear();

		this.corps.addAll(corps);
		this.originalCorps.addAll(corps);

		notifyDataSetChanged();
	}

	/**
	 * 设置Roster列表
	 */
	public synchronized void setRosters(List<RosterInfo> rosters) {
		this.rosters.clear();
		this.originalRosters.clear();

		this.rosters.addAll(rosters);
		this.originalRosters.addAll(rosters);

		notifyDataSetChanged();
	}

	/**
	 * 重置过滤器
	 */
	public synchronized void resetFilter() {
		// Restores both displayed lists from the originals saved by setCorps and setRosters.
		corps.clear();
		corps.addAll(originalCorps);

		rosters.clear();
		rosters.addAll(originalRosters);

		notifyDataSetChanged();
	}

	/**
	 * 联系人列表过滤类
	 */
	private class ContactFilter extends Filter {

		@Override
		protected FilterResults performFiltering(final CharSequence pattern) {
			// Only rosters are searched; corps never survive filtering.
			final String p = pattern.toString();
			final FilterResults results = new FilterResults();
			final List<RosterInfo> newList = new ArrayList<RosterInfo>();

			// An empty pattern skips the search, leaving count 0, which the check below turns into
			// an empty list.
			if (!TextUtils.isEmpty(p)) {
				final List<RosterInfo> snapshot;
				// Copies the rosters under the adapter lock, because this method runs on a filter
				// worker thread while the UI thread may replace the list.
				synchronized (ContactListAdapter.this) {
					snapshot = new ArrayList<RosterInfo>(rosters);
				}
				for (int i = 0; i < snapshot.size(); i++) {
					RosterInfo item = snapshot.get(i);

					if (item.getSectionType() != 1) {
						// A row matches when the pattern appears in its display name joined with
						// its pinyin; for example name Anna with pinyin anna gives AnnaAnna, which
						// contains the pattern nna.
						if ((item.getRoster().getRosterDisplayName() + item
								.getNamePinying()).contains(p)) {
							newList.add(item);
						}
					} else {
						// Section headers are kept only when their text equals this fixed header
						// string, so every other header drops out.
						if (item.getSectionText().equals("我的好友")) {
							newList.add(item);
						}
					}
				}

				results.count = newList.size();
				results.values = newList;
			}

			// A search with no match and an empty pattern both publish an empty list, never null.
			if (results.count <= 0) {
				results.count = 0;
				results.values = new ArrayList<RosterInfo>();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence charSequence,
				FilterResults results) {
			// Runs on the UI thread; it empties the displayed corps and shows only the matched
			// rosters until resetFilter or a new setCorps or setRosters call.
			synchronized (ContactListAdapter.this) {
				corps.clear();
				rosters.clear();

				rosters.addAll((List<RosterInfo>) results.values);
				notifyDataSetChanged();
			}
		}

	}

	@Override
	public Filter getFilter() {
		return filter;
	}
}
