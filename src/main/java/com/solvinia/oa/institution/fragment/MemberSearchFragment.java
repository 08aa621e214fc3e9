/*
 * Lists workers with an alphabet index bar and, as the first list row, a search box that filters
 * the list as the user types. updateWorkers stores a letter-to-position map, adds "*" for the
 * header, and gives the workers to a WorkerControlAdapter. The index bar scrolls the list to the
 * mapped row. Selection changes from the adapter go into two static lists, and the adapter's
 * onEmpty callback shows a no-result label.
 */
package com.solvinia.oa.institution.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.ui.adapter.WorkerControlAdapter;
import com.solvinia.chat.ui.adapter.WorkerPickAdapter2;
import com.solvinia.chat.ui.fragment.WorkerListFragment;
import com.solvinia.chat.ui.widget.AlphaBetIndexerBar;
import com.huhoochat.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MemberSearchFragment extends WorkerListFragment implements WorkerPickAdapter2.OnEmptyListener {
	
	private TextView noResultView;
	
	/**
	 * Static, so the latest selection is shared by all instances and outlives this fragment;
	 * onSelectionChanged points these fields at new lists rather than filling the old ones.
	 */
	public static List<Long> selectedWorkerIds = new ArrayList<Long>();
	public static List<Long> selectedDeptIds = new ArrayList<Long>();
	@Override
	protected android.widget.BaseAdapter createAdapter(AdapterView adapterView) {
		return getWorkerAdapter((ListView) adapterView);
	}
	
	private Map<String,Integer> letterIndex;//存放字索引和列表索引的映射
	
	private AlphaBetIndexerBar indexerBar;
	
	private EditText searchEditText;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onDetach() {
		super.onDetach();
        try {
            // Uses reflection to null the support Fragment's private mChildFragmentManager field
            // after detach; any reflection failure is rethrown unchecked.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
	
	@Override
	protected int getInflateLayout() {
		return R.layout.oa_frag_instituion_member_search;
	}
	@Override
	protected int getAdapterViewId() {
		return R.id.id_worker_list;
	}
	@Override
	protected void setUpView(View rootView) {
		super.setUpView(rootView);
		noResultView = (TextView) rootView.findViewById(R.id.tv_no_result);
		indexerBar = (AlphaBetIndexerBar) rootView.findViewById(R.id.id_aphatbe_indexer);
		indexerBar.setLetterListener(new AlphaBetIndexerBar.IndexerLetterListener() {
			
			@Override
			public void onLetterSelected(String letter) {
				// A missing map, or a letter that is not in it, leaves the list where it is.
				if(letterIndex != null && letterIndex.get(letter) != null){
					
					// "*" maps to 0, which is the header row itself, so no offset is added; a
					// letter mapped to 5 scrolls to row 6.
					if("*".equals(letter)){
						((ListView) getAdapterView()).setSelection(letterIndex.get(letter));
					}else{
						// the search header occupies the first list row
						((ListView) getAdapterView()).setSelection(letterIndex.get(letter) + (shouldShowSearchHeader() ? 1 : 0));
					}
					
				}
			}
		});
	}
	@Override
	protected ArrayAdapter<WorkerInfo> getWorkerAdapter(ListView listView) {
		return super.getWorkerAdapter(listView);
	}
	/**
	 * Always true here; it controls both the "*" entry and whether initViews adds the search
	 * header.
	 */
	protected boolean shouldShowSearchHeader(){
		return true;
	}
	@Override
	protected ArrayAdapter<WorkerInfo> createWorkerAdapter() {
		return new WorkerControlAdapter(getActivity(),this);
	}
	@Override
	@SuppressWarnings("unchecked")
	public void updateWorkers(List<WorkerInfo> workers,Map<String,Integer> letterIndex) {
		this.letterIndex = letterIndex;
		if(this.letterIndex != null && shouldShowSearchHeader()){
			// Writes into the caller's map itself, so the map passed in gains the "*" key.
			this.letterIndex.put("*", 0);
		}
		((WorkerControlAdapter)getAdapter()).setWorkers(workers);
	}
	@Override
	public void onSelectionChanged(List<Long> workerIds, List<Long> deptIds) {
		// Empties the previous lists, then points the static fields at the lists passed in.
		selectedWorkerIds.clear();
		selectedWorkerIds = workerIds;
		selectedDeptIds.clear();
		selectedDeptIds = deptIds;
	}
	
	@Override
	public void initViews() {
		super.initViews();
		if(shouldShowSearchHeader()){
			// Inflated with no parent and added through addHeaderView, which is why letter
			// positions are offset by one row.
			View addView = LayoutInflater.from(getActivity()).inflate(R.layout.oa_view_cost_listview_header_searching, null);
			searchEditText = (EditText) addView.findViewById(R.id.listview_header_editText_searching);
			
			final ImageView clearImage = (ImageView) addView.findViewById(R.id.key_del_imageView);
			
			clearImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					searchEditText.setText("");
					noResultView.setVisibility(View.GONE);
				}
			});
			
			searchEditText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The clear icon is shown only while there is text, and every change,
					// including an empty one, goes to the adapter's filter.
					if (TextUtils.isEmpty(s)) {
						clearImage.setVisibility(View.GONE);
					} else {
						clearImage.setVisibility(View.VISIBLE);
					
					}
					((ArrayAdapter<WorkerInfo>) getAdapter()).getFilter().filter(s);
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					// Hides the no-result label before each edit; onEmpty can show it again after
					// filtering.
					noResultView.setVisibility(View.GONE);
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			((ListView) getAdapterView()).addHeaderView(addView);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Clears any leftover query on each resume; through the TextWatcher this also refilters
		// with an empty string. The field is null when no header was added.
		if(searchEditText != null){
			searchEditText.setText("");
		}
	}
	@Override
	public void onEmpty() {
		// Adapter callback; the label it shows is hidden again by beforeTextChanged and by the
		// clear icon.
		noResultView.setVisibility(View.VISIBLE);
	}
}
