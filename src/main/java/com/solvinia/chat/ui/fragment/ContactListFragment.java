/*
 * Shows a searchable contact list: a header with new-friends and group entries, then corp entries,
 * then rosters grouped under letter section rows. setUpView wires the top bar, which switches
 * between a normal state and a search state, a text watcher that filters the adapter, and a letter
 * indexer bar that jumps through the list. setRosters sorts the rosters, inserts section rows
 * through insertSectionHeaders and fills positionIndex, which the indexer bar later reads;
 * setCorps puts one section row in front of the corps. setUpView must run before these setters,
 * because they use the adapter and header views it creates.
 */
package com.solvinia.chat.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.chat.bean.CorpInfo;
import com.solvinia.chat.bean.RosterInfo;
import com.solvinia.chat.bean.corp.Corp;
import com.solvinia.chat.bean.roster.Roster;
import com.solvinia.chat.ui.adapter.ContactListAdapter;
import com.solvinia.chat.ui.activity.ActSolviniaAddFriends;
import com.solvinia.chat.ui.activity.ActSolviniaGroup;
import com.solvinia.chat.ui.activity.ActSolviniaNotice;
import com.solvinia.chat.ui.widget.AlphaBetIndexerBar;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The contact list fragment shows the rosters.
 */
public class ContactListFragment extends ControlFragment {


	/**
	 * A comparator for rosters.
	 */
	private static Comparator<RosterInfo> rosterComparator = new Comparator<RosterInfo>() {
		// Orders rosters by the first character of the pinyin name only, so two names with the
		// same first character compare equal, and the stable Collections.sort leaves them in input
		// order. "#" sorts after every other character, and letters are compared ignoring case;
		// for example "b" against "#" gives -1, and "a" against "B" gives a negative result.
		@Override
		public int compare(RosterInfo aRoster, RosterInfo bRoster) {
			String aName = aRoster.getNamePinying().substring(0, 1);
			String bName = bRoster.getNamePinying().substring(0, 1);
			int result = 0;
			if (aName == null) {
				if (bName == null) {
					result = 0;
				} else {
					result = -1;
				}
			} else if (bName == null) {
				result = 1;
			} else {
				if (aName.equals("#")) {
					if (bName.equals("#")) {
						result = 0;
					} else {
						result = 1;
					}
				} else if (bName.equals("#")) {
					result = -1;
				} else {
					result = aName.compareToIgnoreCase(bName);
				}

			}
			return result;
		}
	};

	private ListView rosterList;
	private ImageView clearButton;
	private TextView newFriendsNameView;
	private TextView groupNameView;
	private TextView unreadCountView;
	private ContactListAdapter adapter;
	/**
	 * Maps a section letter to the index of its section row within the list built by
	 * insertSectionHeaders. It is rebuilt on every setRosters call and read by the indexer bar
	 * listener.
	 */
	private Map<String, Integer> positionIndex = new HashMap<String, Integer>();
	private EditText searchEdit, secondSearchEdit;
	private View normalTopBar, searchTopBar, unusedView;
	private View searchButton, searchBackButton, unusedButton;
	private TextView titleView;
	private AlphaBetIndexerBar indexerBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setControl(new com.solvinia.chat.ui.group.ContactListFragment());
	}

	@Override
	protected int getInflateLayout() {
		return R.layout.chat_frag_singlelist_contact;
	}

	@Override
	protected void setUpView(final View contentView) {
		setBackButton(contentView.findViewById(R.id.id_back_2));
		searchButton = contentView.findViewById(R.id.id_search);
		normalTopBar = contentView.findViewById(R.id.topbar_normal_state_container);
		searchTopBar = contentView.findViewById(R.id.topbar_searching_state_container);

		searchBackButton = contentView.findViewById(R.id.id_back);
		searchEdit = (EditText) contentView.findViewById(R.id.id_et_search);
        titleView = (TextView) contentView.findViewById(R.id.id_title);
		clearButton = (ImageView) contentView.findViewById(R.id.key_del_imageView);
		
		// edit text
		searchEdit.setHint("搜索");
		titleView.setText("通讯录");
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
			}
		});
		contentView.findViewById(R.id.id_plus).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ActSolviniaAddFriends.class);
						startActivity(intent);
					}
				});

		// search button
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Search mode hides the normal bar and shows the search bar. The back button
				// reverses this and clears the query, and clearing the query resets the filter
				// through the text watcher.
				normalTopBar.setVisibility(View.INVISIBLE);
				searchTopBar.setVisibility(View.VISIBLE);
			}
		});

		searchBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				normalTopBar.setVisibility(View.VISIBLE);
				searchTopBar.setVisibility(View.INVISIBLE);
				searchEdit.setText("");
			}
		});

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button is shown only while the field holds text.
				if (s.toString().length() == 0) {
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each change first restores the unfiltered list, then filters only when text
				// remains, so emptying the field shows every entry again. The adapter is assigned
				// further down in this method, before any typing can reach this code.
				adapter.resetFilter();
				if (!TextUtils.isEmpty(s.toString())) {
					adapter.getFilter().filter(s.toString());
				}
			}
		});

		indexerBar = (AlphaBetIndexerBar) contentView.findViewById(R.id.id_aphatbe_indexer);
		indexerBar
				.setLetterListener(new AlphaBetIndexerBar.IndexerLetterListener() {

					@Override
					public void onLetterSelected(String letter) {
						// "*" jumps to the top. Letters are offset by the list header and corp
						// counts because those entries come before the rosters in the list. Letters
						// with no recorded section are ignored.
						if ("*".equals(letter)) {
							rosterList.setSelection(0);
						} else if (positionIndex != null
								&& positionIndex.get(letter) != null) {
							rosterList.setSelection(positionIndex.get(letter)
									+ adapter.getCorpCount()
									+ rosterList.getHeaderViewsCount());
						}
					}
				});

		// The header is added before the adapter is set. rosterList is assigned inside this same
		// call so that the indexer listener above can use it.
		addContactHeader(rosterList = (ListView) contentView
				.findViewById(R.id.listview));

		adapter = new ContactListAdapter(this.getActivity());
		rosterList.setAdapter(adapter);
		contentView.findViewById(R.id.id_plus).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ActSolviniaAddFriends.class);
						startActivity(intent);
					}
				});
	}

	private void addContactHeader(ListView list) {
		View header = LayoutInflater.from(this.getActivity()).inflate(
				R.layout.chat_view_contactlist_header, null);
		header.findViewById(R.id.new_friends_container).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(), ActSolviniaNotice.class);
						startActivity(i);
					}
				});
		header.findViewById(R.id.group_container).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(), ActSolviniaGroup.class);
						startActivity(i);
					}
				});
		newFriendsNameView = (TextView) header
				.findViewById(R.id.new_friends_name);
		groupNameView = (TextView) header.findViewById(R.id.group_name);
		unreadCountView = (TextView) header.findViewById(R.id.tv_unread_count);
		list.addHeaderView(header);
	}

	/**
	 * Updates the roster list.
	 */
	public void setRosters(List<Roster> rosterList) {
		List<RosterInfo> fromRoster = RosterInfo
				.transformFromRosterList(rosterList);
		// Sorting must come before insertSectionHeaders, which adds a section row only when a
		// section value is higher than the one before it. The map is cleared so that letters from
		// an earlier roster list do not remain.
		Collections.sort(fromRoster, rosterComparator);
		positionIndex.clear();
		List<RosterInfo> _rosterList = insertSectionHeaders(fromRoster,
				positionIndex);
		adapter.setRosters(_rosterList);
	}

	public void setCorps(List<Corp> list) {
		List<CorpInfo> corpList = buildCorpSections(list);
		adapter.setCorps(corpList);
	}
	
	/**
	 * Returns one section row (type 1) followed by one entry (type 0) for each corp, in input
	 * order. An empty list yields just the section row, and the list must not be null.
	 */
	public static List<CorpInfo> buildCorpSections(List<Corp> list) {
		List<CorpInfo> corpList = new ArrayList<CorpInfo>();
		
		CorpInfo info = new CorpInfo();
		info.setSectionType(1);
		info.setSectionText("我的组织");
		corpList.add(info);
		
		CorpInfo corpInfo;
		for (Corp corp : list) {
			corpInfo = new CorpInfo();
			corpInfo.setCorp(corp);
			corpInfo.setSectionType(0);
			corpList.add(corpInfo);
		}
		return corpList;
	}

	/**
	 * Inserts a section header before the first roster of each letter and
	 * records the header positions in the given map.
	 */
	public static List<RosterInfo> insertSectionHeaders(
			final List<RosterInfo> rosterList,
			Map<String, Integer> positionMapOfFirstLetter) {
		// Walks the sorted rosters and adds a section row whenever a roster's section is an
		// uppercase letter higher than the last one seen. The first '#' roster resets the last
		// section to 0, so it always gets a row; later '#' rosters and all other sections get
		// none. For example, sections A, A, B, # give [A-row, A, A, B-row, B, #-row, #] and record
		// A→0, B→3, #→5. A null list returns null.
		if (rosterList == null)
			return null;
		List<RosterInfo> rlist = new ArrayList<RosterInfo>();
		int lastSection = 0;
		boolean sharpTried = false;
		for (RosterInfo r : rosterList) {
			int section = r.getSection();

			if (section == '#' && !sharpTried || section >= 'A' && section <= 'Z') {
				if (section == '#') {
					lastSection = 0;
					sharpTried = true;
				}
				if (lastSection < section) {
					lastSection = section;
					String letter = Character.toString((char) section);
					if (positionMapOfFirstLetter != null) {
						// The position is taken before the row is added, so it points at the
						// section row itself.
						positionMapOfFirstLetter.put(letter, rlist.size());
					}
					RosterInfo sectionRoster = new RosterInfo();
					sectionRoster.setSectionType(1);
					sectionRoster.setSectionText(letter);
					rlist.add(sectionRoster);
				}
			}
			rlist.add(r);
		}
		return rlist;

	}

	/**
	 * A count of zero shows the bare label; any other count is appended in parentheses.
	 */
	public void setGroupCount(int size) {
		if (size == 0) {
			groupNameView.setText("群组");
		} else {
			groupNameView.setText("群组 ( " + size + " )");
		}
	}

	public void setUnreadCount(int unreadRequestCount) {
		// Zero hides the badge entirely instead of showing 0.
		if (unreadRequestCount == 0) {
			unreadCountView.setVisibility(View.GONE);
		} else {
			unreadCountView.setText(String.valueOf(unreadRequestCount));
			unreadCountView.setVisibility(View.VISIBLE);
		}
	}
}
