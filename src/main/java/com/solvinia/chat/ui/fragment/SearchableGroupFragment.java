/*
 * Shows a group list under a search header, with ForwardGroupListPresenter installed as its
 * control. groups keeps the full list passed to setGroups. After every edit, the adapter is
 * refilled from that list and then, if the text is non-empty, filtered by it, so each search
 * starts from all groups. The adapter calls onEmptyResult when a filter matches nothing, which
 * reveals the no-result text in the header.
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
import com.solvinia.chat.ui.group.ForwardGroupListPresenter;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class SearchableGroupFragment extends PlainListFragment implements GroupListAdapter.GroupEmptyListener {

	private GroupListAdapter groupListAdapter;
	private TextView noResultView;
	/**
	 * Full list, put back into the adapter on every text change.
	 */
	private List<Group> groups = new ArrayList<Group>();

	@Override
	protected BaseAdapter createAdapter(AdapterView view) {
		return getSearchAdapter((ListView) view);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setControl(new ForwardGroupListPresenter());
	}

	protected GroupListAdapter getSearchAdapter(ListView list) {
		if (groupListAdapter == null) {
			groupListAdapter = new GroupListAdapter(getActivity());
			groupListAdapter.setEmptyListener(this);
		}
		return groupListAdapter;
	}

	public void setGroups(List<Group> groups) {
		this.groups = groups;
		// Expects createAdapter to have already built groupListAdapter, since the field is passed
		// to replaceAll as it is.
		replaceAll(groups, groupListAdapter);
	}

	@Override
	public void initViews() {
		super.initViews();

		View headView = LayoutInflater.from(getActivity()).inflate(R.layout.oa_view_cost_listview_header_searching, null);
		final EditText keyWord = (EditText) headView.findViewById(R.id.listview_header_editText_searching);
		final ImageView keyDel = (ImageView) headView.findViewById(R.id.key_del_imageView);
		noResultView = (TextView) headView.findViewById(R.id.tv_no_res);
		keyDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptying the text runs afterTextChanged, which restores the full list and skips
				// filtering.
				keyWord.setText("");

			}
		});
		keyWord.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!TextUtils.isEmpty(s)) {
					keyDel.setVisibility(View.VISIBLE);
				} else {
					keyDel.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// The no-result text is hidden before each edit, and onEmptyResult shows it again
				// only if the new filter finds nothing.
				noResultView.setVisibility(View.GONE);
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: going from "ab" to "a" resets the adapter to every group and then
				// filters by "a", instead of narrowing the "ab" result.
				setGroups(groups);
				if(!TextUtils.isEmpty(s)){
					((GroupListAdapter) getAdapter()).getFilter().filter(s.toString());
				}
			}
		});

		((ListView) getAdapterView()).addHeaderView(headView);
	}

	@Override
	public void onEmptyResult() {
		noResultView.setVisibility(View.VISIBLE);
	}
}
