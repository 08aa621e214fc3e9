/*
 * Shows past search keywords as a list with a clear-history footer, and hands a tapped keyword
 * back to the owning search fragment. The constructor inflates the layout into this view and wires
 * the list, footer and adapter. setHistory later fills historyItems, which the inner adapter reads
 * directly. setFragment must be given a SearchFragment before any row or the footer is tapped,
 * because both handlers cast to it. Clearing empties the shown list, the stored preference entry
 * and the fragment's own searchHistory.
 */
package com.solvinia.market.ui.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.chat.util.PrefKeys;
import com.solvinia.chat.util.PreferenceStore;
import com.solvinia.market.ui.SearchFragment;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryView extends RelativeLayout {
	
	private ListView listView;
	private TextView clearButton;
	private ViewGroup rootView;
	private LayoutInflater inflater;
	private List<String> historyItems = new ArrayList<String>();
	private HistoryAdapter adapter;
	private Fragment fragment;
	
	public SearchHistoryView(Context context) {
		super(context);
		// The inflater uses the application context from AppContextHolder, not the passed context,
		// and the adapter reuses it for every row.
		inflater = LayoutInflater.from(AppContextHolder.getContext());
		rootView = (ViewGroup) inflater.inflate(R.layout.market_search_history, this);
		initViews();
	}
	
	public void setFragment(Fragment fragment){
		this.fragment = fragment;
	}
	
	private void initViews(){
		listView = (ListView) rootView.findViewById(R.id.listview);
		// The footer is added before setAdapter, which older ListView versions require for footer
		// views.
		View footView = inflater.inflate(R.layout.market_search_history_foot, null);
		clearButton = (TextView) footView.findViewById(R.id.tv_clear_history);
		listView.addFooterView(footView);
		adapter = new HistoryAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer sits at position getCount(), so the bound check skips it. With three
				// keywords, positions 0–2 pass and the footer at 3 does not. Empty keywords are
				// also ignored.
				if(position < adapter.getCount() && !TextUtils.isEmpty((String) adapter.getItem(position))){
					((SearchFragment)fragment).setKeyword((String) adapter.getItem(position));
				}
			}
			
		});
		clearButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Clearing acts on four things in this order: the in-memory list (refreshed
				// through the adapter), the list's visibility, the persisted entry under
				// PrefKeys.marketSearchHistory, and the fragment's copy.
				historyItems.clear();
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				PreferenceStore.getInstance(AppContextHolder.getContext()).remove(PrefKeys.marketSearchHistory);
				((SearchFragment)fragment).searchHistory.clear();
			}
			
		});
		// historyItems is still empty when the constructor reaches this point, so the list starts
		// hidden until setHistory shows it.
		if (historyItems.size() > 0) {
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
		}
	}
	
	class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return historyItems.size();
		}

		@Override
		public Object getItem(int position) {
			return historyItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.common_lv_section_with_line, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.id_name);
				holder.shortLineView = (TextView) convertView.findViewById(R.id.line_short);
				holder.fullLineView = (TextView) convertView.findViewById(R.id.line_full);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Null or empty entries render as blank text; the explicit else also clears text left
			// over in a recycled row.
			if (!TextUtils.isEmpty(historyItems.get(position))) {
				holder.titleView.setText(historyItems.get(position));
			} else {
				holder.titleView.setText("");
			}
			
			// Only the last row shows the full-width line and the others show the short one: with
			// 3 items, position 2 gets the full line.
			if (getCount() == position + 1) {
				holder.fullLineView.setVisibility(View.VISIBLE);
				holder.shortLineView.setVisibility(View.GONE);
			} else {
				holder.fullLineView.setVisibility(View.GONE);
				holder.shortLineView.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}
	
	public void setHistory(List<String> list){
		// A null or empty list is ignored, leaving the current rows and visibility unchanged.
		// Otherwise the content is replaced rather than merged.
		if(!CollectionUtils.isEmpty(list)){
			historyItems.clear();
			historyItems.addAll(list);
			adapter.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	static class ViewHolder {
		TextView titleView;
		TextView shortLineView;
		TextView fullLineView;
	}

}
