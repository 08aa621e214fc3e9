/*
 * Provides a reusable search screen in which subclasses supply the list adapter and the actual
 * search, and this class handles the input box, the cancel and clear controls, and how results are
 * shown. Pressing the keyboard's search action hides the keyboard and passes the trimmed text to
 * search(). The subclass then delivers what it found through showResults(). That method swaps the
 * no-result notice in the child container and fills the adapter. The adapter and the container's
 * child fragment are the state shared between these steps.
 */
package com.solvinia.oa.institution.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.common.adapter.BaseListAdapter;
import com.solvinia.common.util.ToastUtils;
import com.huhoochat.R;

import java.util.List;

public abstract class InstitutionSearchFragment<T, A extends BaseListAdapter<T>> extends ControlFragment implements
		NotificationFragment.OnRetryListener {

	private EditText searchEdit;
	private TextView cancelView;
	private ImageView clearButton;
	private ListView listView;
	private A adapter;
	/**
	 * Created here with this fragment as its retry listener, and created again on every empty
	 * result; since onRetry is empty, retrying from the notice does nothing at this level.
	 */
	private NotificationFragment statusFragment = new NotificationFragment(NotificationFragment.TYPE_NO_RESULT, this);

	@Override
	protected int getInflateLayout() {
		return R.layout.oa_frag_institution_search;
	}

	@Override
	protected void setUpView(View aParentView) {
		listView = (ListView) aParentView.findViewById(R.id.listview);
		searchEdit = (EditText) aParentView.findViewById(R.id.search_edittext);
		cancelView = (TextView) aParentView.findViewById(R.id.tv_search_cancel);
		clearButton = (ImageView) aParentView.findViewById(R.id.key_del_imageView);

		// createAdapter() runs once per setUpView, and its result must be non-null because
		// showResults() later calls setItems on it without a check.
		adapter = createAdapter();
		listView.setAdapter(adapter);

		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
          
            @Override  
            public boolean onEditorAction(TextView v, int actionId,  
                    KeyEvent event) {  
                // Only the search action is consumed; returning false for any other action leaves
                // the default editor handling in place. Trimming turns "  tea " into "tea", and an
                // all-blank entry still reaches search() as an empty string.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	ToastUtils.hideKeyboard(getActivity());
                	search(searchEdit.getText().toString().trim());
					return true;
                }  
  
                return false;  
            }  
        });
		
		searchEdit.addTextChangedListener(new TextWatcher() {  
            public void afterTextChanged(Editable s) {  
                // The clear button is visible only while there is text; clearing sets the text to
                // empty, which fires this watcher again and hides the button.
                if(s.toString().length() == 0){  
                    clearButton.setVisibility(View.GONE);  
                }else{  
                    clearButton.setVisibility(View.VISIBLE);  
                }             
            }  
  
            public void beforeTextChanged(CharSequence s, int start,  
                    int count, int after) {  
            }  
  
            public void onTextChanged(CharSequence s, int start,  
                    int before, int count) {  
            }  
        });
		
		cancelView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel finishes the whole hosting activity rather than just leaving this
				// fragment.
				getActivity().finish();
			}
		});
		
		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchEdit.setText("");
			}
		});
	}

	public abstract A createAdapter();
	
	public abstract void search(String key);
	
	public void showResults(List<T> results) {
		// Any previous notice is removed first, so it does not linger once non-empty results
		// arrive; state-loss commits keep a late response from throwing after the state has been
		// saved.
		if (getChildFragmentManager().findFragmentById(R.id.container) != null) {
			getChildFragmentManager().beginTransaction().remove(getChildFragmentManager().findFragmentById(R.id.container)).commitAllowingStateLoss();
		}
		// A null or empty list installs a fresh no-result notice, but the adapter below still
		// receives that same list.
		if (CollectionUtils.isEmpty(results)) {
			statusFragment = new NotificationFragment(NotificationFragment.TYPE_NO_RESULT, this);
			getChildFragmentManager().beginTransaction().replace(R.id.container, statusFragment).commitAllowingStateLoss();
		}
    	// Every call re-applies the theme and forces the window to top gravity, full width and
    	// height, and full opacity.
    	getActivity().setTheme(R.style.AppBaseTheme);
		Window window = getActivity().getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.TOP);
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.alpha = 1.0f;
		window.setAttributes(lp);
		adapter.setItems(results);
	}

	@Override
	public void onRetry() {
		
	}
}
