/*
 * Search panel over the worker list. Each edit of the search box passes the trimmed text to
 * WorkerSearchPresenter, and the results arrive through onDataLoaded. The list shows emptyView
 * when it has no rows, and its background switches between the translucent and content colours
 * with the result count. Tapping the empty view hides the keyboard and removes this fragment, and
 * setUpView ends by opening the keyboard on the search box.
 */
package com.solvinia.chat.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.ui.adapter.WorkerPickAdapter2;
import com.solvinia.chat.ui.group.WorkerListPresenter;
import com.solvinia.chat.ui.group.WorkerSearchPresenter;
import com.solvinia.chat.util.KeyboardUtils;
import com.huhoochat.R;

import java.util.List;
import java.util.Map;

public class WorkerSearchFragment extends BaseSearchFragment implements
        WorkerPickAdapter2.OnEmptyListener {
    /**
     * Created in createController, which also returns it to the superclass; afterTextChanged skips
     * the search while it is null.
     */
    private WorkerSearchPresenter controller;

    private View emptyView;
    private View clearButton;
    private EditText searchEdit;

    @Override
    protected BaseAdapter adaptListView(AdapterView view) {
        return configureListView((ListView) view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected WorkerListPresenter createController() {
        controller = new WorkerSearchPresenter();
        return controller;
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.chat_frag_workers_search;
    }

    @Override
    protected ArrayAdapter<WorkerInfo> configureListView(ListView listView) {
        // emptyView must already be assigned here, which is why setUpView looks it up before
        // calling the superclass.
        listView.setEmptyView(emptyView);

        return super.configureListView(listView);
    }

    @Override
    protected void setUpView(View view) {
        // Found first so it is ready if the superclass setup reaches configureListView.
        emptyView = view.findViewById(R.id.id_empty_view);
        super.setUpView(view);

        EditText search = (EditText) view.findViewById(R.id.id_search);
        searchEdit = search;
        clearButton = view.findViewById(R.id.id_clear);
        final View clearButton = this.clearButton;

        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Visibility follows the raw text while the search uses the trimmed text, so
                // typing only spaces shows the clear button and searches for an empty string.
                if (s.toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                if (controller != null) {
                    controller.search(s.toString().trim());
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which hides the button and runs a
                // search with an empty string.
                searchEdit.setText("");
            }

        });

        // Tapping outside the results closes the search panel
        this.emptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(getActivity());
                getActivity().getSupportFragmentManager().beginTransaction().remove(WorkerSearchFragment.this).commit();
            }
        });

        focusSearchInput();
    }

    public void focusSearchInput() {
        if (searchEdit != null) {
            // Posted so focus and the keyboard request run after the view has been laid out and
            // attached, rather than during setUpView.
            searchEdit.post(new Runnable() {
                public void run() {
                    searchEdit.requestFocus();
                    KeyboardUtils.showKeyboard(getActivity(), searchEdit);
                }
            });
        }
    }

    @Override
    protected int getAdapterViewId() {
        return R.id.id_worker_search_list;
    }

    @Override
    public void onDataLoaded(List<WorkerInfo> items, Map<String, Integer> indices) {
        super.onDataLoaded(items, indices);

        // Null and empty results both get the translucent background; any non-empty result gets
        // the content background.
        if (items == null || items.isEmpty()) {
            if (getAdapterView() != null) {
                ((ListView) getAdapterView()).setBackgroundColor(AppContextHolder.getContext().getResources()
                        .getColor(R.color.translucent));
            }
        } else {
            if (getAdapterView() != null) {
                ((ListView) getAdapterView()).setBackgroundColor(AppContextHolder.getContext().getResources()
                        .getColor(R.color.content_bg));
            }
        }
    }

    @Override
    public void onEmpty() {

    }

}
