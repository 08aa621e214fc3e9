/*
 * Shows a filterable group list whose search box sits in a list header, with GroupListPresenter
 * installed as the control in onCreate. groups holds the full, unfiltered list passed to
 * setGroups. Non-empty search text is handed to the adapter's filter. Cleared text skips the
 * filter and refills the adapter straight from that list. The adapter is created lazily on its
 * first request from createAdapter and reused after that.
 */
package com.solvinia.chat.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvinia.android.ui.PlainListFragment;
import com.solvinia.chat.bean.group.Group;
import com.solvinia.chat.ui.adapter.GroupListAdapter;
import com.solvinia.chat.ui.group.GroupListPresenter;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists groups with a keyword search box. When a filter matches nothing, the adapter calls
 * onEmptyResult, which shows the no-result text.
 */
public class GroupSearchFragment extends PlainListFragment implements GroupListAdapter.GroupEmptyListener {

	/**
	 * Full list, kept so the unfiltered contents can be restored when the search text is cleared;
	 * it starts empty.
	 */
	private List<Group> groups = new ArrayList<Group>();
	private GroupListAdapter groupAdapter;
	private TextView noResultView;

	@Override
	protected BaseAdapter createAdapter(AdapterView view) {
		return getGroupAdapter((ListView) view);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setControl(new GroupListPresenter());
	}

	protected GroupListAdapter getGroupAdapter(ListView list) {
		if (groupAdapter == null) {
			groupAdapter = new GroupListAdapter(getActivity());
			groupAdapter.setEmptyListener(this);
		}
		return groupAdapter;
	}

	public void setGroups(List<Group> groups) {
		this.groups = groups;
		// Expects createAdapter to have already built groupAdapter, since the field is passed to
		// replaceAll as it is.
		replaceAll(groups, groupAdapter);
	}

	@Override
	public void initViews() {
		super.initViews();

		View headView = LayoutInflater.from(getActivity()).inflate(R.layout.oa_view_cost_listview_header_searching, null);
		((ListView) getAdapterView()).addHeaderView(headView);
		final EditText keyWord = (EditText) headView.findViewById(R.id.listview_header_editText_searching);
		final ImageView keyDel = (ImageView) headView.findViewById(R.id.key_del_imageView);
		noResultView = (TextView) headView.findViewById(R.id.tv_no_res);
		// Setting the text to empty also fires onTextChanged, which restores the full list; this
		// handler also hides the no-result text.
		keyDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				keyWord.setText("");
				noResultView.setVisibility(View.GONE);
			}
		});
		keyWord.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: typing "ab" filters the adapter by "ab". Deleting back to "" skips the
				// filter, refills the adapter from groups and notifies the list.
				if (!TextUtils.isEmpty(s)) {
					keyDel.setVisibility(View.VISIBLE);
					groupAdapter.getFilter().filter(s);
				} else {
					keyDel.setVisibility(View.GONE);
					// The adapter is cleared before the full list is added, so rows left by the
					// last filter are not duplicated.
					groupAdapter.clear();
					groupAdapter.addAll(groups);
					groupAdapter.notifyDataSetChanged();
				}
				((ListView)getAdapterView()).setHeaderDividersEnabled(false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Hides the no-result text before every edit. onEmptyResult shows it again if the new
				// filter matches nothing.
				noResultView.setVisibility(View.GONE);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onEmptyResult() {
		noResultView.setVisibility(View.VISIBLE);		
	}
}
