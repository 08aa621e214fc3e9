/*
 * An abstract list fragment for picking workers. Callers hand it lists through
 * showSectionedWorkers, showWorkers or showSectionedWorkersChecked. The sectioned variants sort by
 * the first pinyin letter and insert header rows, recording each letter's position in
 * sectionIndex; the alphabet indexer bar scrolls by that map. After a display or an adapter filter
 * pass, rows whose worker id appears in selectedWorkerIds are checked. SearchWatcher filters the
 * adapter while text is typed, and when the text is cleared it redisplays the stored workers.
 * Subclasses can replace the presenter, the adapter and the extra views through createControl,
 * newAdapter and initExtraViews.
 */
package com.solvinia.chat.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvinia.android.ui.PlainListFragment;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.bean.corp.Corp;
import com.solvinia.chat.ui.adapter.WorkerPickAdapter;
import com.solvinia.chat.ui.group.ForwardContactPresenter;
import com.solvinia.chat.ui.widget.AlphaBetIndexerBar;
import com.huhoochat.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class WorkerListFragment2 extends PlainListFragment implements WorkerPickAdapter.WorkerFilterListener {

    private TextView emptyText;
    private View hintView;
    private ImageView clearButton;
    private ForwardContactPresenter control;
    private ArrayAdapter<WorkerInfo> workerAdapter;
    private AlphaBetIndexerBar indexerBar;
    /**
     * Maps a section letter to the list position of its header row; it is replaced on each
     * sectioned display and read by the indexer bar.
     */
    private Map<String, Integer> sectionIndex = new HashMap<String, Integer>();

    // 存放已经显示的worker信息
    private List<WorkerInfo> workers = new ArrayList<WorkerInfo>();
    
    // 选中的workerId数组
    private String[] selectedWorkerIds;
    
    private Corp corp;
    
    
    @Override
    protected BaseAdapter createAdapter(AdapterView view) {
        return obtainAdapter((ListView) view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createControl can be overridden; the instance is kept for getControl and also passed to
        // setControl.
        control = createControl();
        setControl(control);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 清除子FragmentManager的引用
        try {
            // Reflectively clears the private mChildFragmentManager field of the support Fragment
            // after detaching. If that field is missing or cannot be written, a RuntimeException
            // is thrown.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    protected ForwardContactPresenter createControl() {
        return new ForwardContactPresenter();
    }

    /**
     * Compares only the first pinyin letter. Null or empty pinyin sorts first and "#" sorts last;
     * other letters are compared ignoring case, so "li" comes before "Wang". Equal first letters
     * return 0, and the stable Collections.sort keeps their input order.
     */
    private static Comparator<WorkerInfo> pinyinComparator = new Comparator<WorkerInfo>() {

        @Override
        public int compare(WorkerInfo lhs, WorkerInfo rhs) {
            return compareByPinyin(lhs, rhs);
        }

        private String firstLetter(String pinyin) {
            return TextUtils.isEmpty(pinyin) ? null : pinyin.substring(0, 1);
        }

        int compareByPinyin(WorkerInfo lhs, WorkerInfo rhs) {
            try {
                int result = 0;
                String pinyin1 = firstLetter(lhs.getNamePinying());
                String pinyin2 = firstLetter(rhs.getNamePinying());
                if (pinyin1 == null) {
                    result = pinyin2 == null ? 0 : -1;
                } else {
                    if (pinyin2 == null) {
                        result = 1;
                    } else if (pinyin1.equals("#")) {
                        result = !(pinyin2.equals("#")) ? 1 : 0;
                    } else {
                        if (pinyin2.equals("#")) {
                            result = -1;
                        } else {
                            result = pinyin1.compareToIgnoreCase(pinyin2);
                        }
                    }
                }
                return result;
            } catch (Exception e) {
            }
            return 0;
        }
    };

    @Override
    protected int getInflateLayout() {
        return R.layout.chat_frag_workers;
    }

    @Override
    protected int getAdapterViewId() {
        return R.id.id_worker_list;
    }
    
    @Override
    public void onFilterDone() {
        // Runs after the adapter finishes filtering. With a non-empty selection it unchecks every
        // row, then checks each row whose worker id equals a positive parsed selected id. Empty
        // ids and ids of 0 or less are skipped, and an id that is not numeric makes parseLong
        // throw.
        if (selectedWorkerIds != null && selectedWorkerIds.length > 0) { 
            for (int i = 0; i < ((ListView) getAdapterView()).getCount(); i++) {
                ((ListView) getAdapterView()).setItemChecked(i, false);
            }
            for (int i = 0; i < selectedWorkerIds.length; i++) {
                if (!TextUtils.isEmpty(selectedWorkerIds[i]) &&  
                        Long.parseLong(selectedWorkerIds[i]) > 0) {
                    for (int j = 0; j < ((ListView) getAdapterView()).getCount(); j++) {
                        if (null != ((WorkerInfo)((ListView) getAdapterView()).getAdapter().getItem(j)) &&
                                Long.parseLong(selectedWorkerIds[i])
                                    == ((WorkerInfo)((ListView) getAdapterView()).getAdapter().getItem(j)).getWorkerid()) {
                            ((ListView) getAdapterView()).setItemChecked(j, true);
                        }
                    }
                }
            }
        }   
    }

    protected void initExtraViews(View root) {
    }

    @Override
    protected void setUpView(View view) {
        super.setUpView(view);
        initExtraViews(view);
        indexerBar = (AlphaBetIndexerBar) view.findViewById(R.id.id_aphatbe_indexer);
        indexerBar.setLetterListener(new AlphaBetIndexerBar.IndexerLetterListener() {

            @Override
            public void onLetterSelected(String letter) {
                // Letters with no entry in sectionIndex are ignored. "*" scrolls to the top only
                // when sectionIndex also holds an entry for "*".
                if (sectionIndex != null && sectionIndex.get(letter) != null) {
                    if ("*".equals(letter)) {
                        ((ListView) getAdapterView()).setSelection(0);
                    } else {
                        if (sectionIndex != null && sectionIndex.get(letter) != null) {
                            ((ListView) getAdapterView()).setSelection(sectionIndex.get(letter));
                        }
                    }
                }
            }
        });
    }
    
    protected ArrayAdapter<WorkerInfo> obtainAdapter(ListView listView) {
        // Created once and then reused, so every createAdapter call returns the same adapter that
        // the show methods cast and fill.
        if (workerAdapter == null) {
            workerAdapter = newAdapter();
        }
        return workerAdapter;
    }

    protected ArrayAdapter<WorkerInfo> newAdapter() {
        return new WorkerPickAdapter(getActivity(), this);
    }

    public void showSectionedWorkers(List<WorkerInfo> list, Map<String, Integer> sectionIndex) {
        for (WorkerInfo wi : list) {
            // Empty pinyin is turned into "#" before sorting, so those workers go to the end under
            // the "#" header rather than sorting first.
            if (TextUtils.isEmpty(wi.getNamePinying())) {
                wi.setNamePinying("#");
            }
        }
        // Keeps the sorted list without headers, because the sort works in place, so SearchWatcher
        // and refreshList can section it again. The sectionIndex argument is not used; a new map
        // is filled instead.
        this.workers = list;
        Collections.sort(list, pinyinComparator);
        this.sectionIndex = new HashMap<String, Integer>();
        list = buildSectionedList(list, this.sectionIndex);
        replaceAll(list, (ArrayAdapter) getAdapter());
        ((WorkerPickAdapter) getAdapter()).updateWorkers(list);
    }

    /**
     * Shows the list as given, with no sorting or headers, and takes the caller's map as the
     * index. Every row is then unchecked and the selected ones are checked again.
     */
    public void showWorkers(List<WorkerInfo> list, Map<String, Integer> sectionIndex) {
        this.workers = list;
        this.sectionIndex = sectionIndex;
        replaceAll(list, (ArrayAdapter) getAdapter());
        ((WorkerPickAdapter) getAdapter()).updateWorkers(list);
        
        for (int i = 0; i < ((ListView) getAdapterView()).getCount(); i++) {
            ((ListView) getAdapterView()).setItemChecked(i, false);
        }
        if (selectedWorkerIds != null && selectedWorkerIds.length > 0) { 
            // Indexes adapter items with positions from list, so this relies on the adapter
            // holding list in the same order. The same id rules as onFilterDone apply.
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < selectedWorkerIds.length; j++) {
                    if (!TextUtils.isEmpty(selectedWorkerIds[j]) &&  
                            Long.parseLong(selectedWorkerIds[j]) > 0) {
                        if (null != ((WorkerInfo)((ListView) getAdapterView()).getAdapter().getItem(i)) &&
                                Long.parseLong(selectedWorkerIds[j]) 
                                    == ((WorkerInfo)((ListView) getAdapterView()).getAdapter().getItem(i)).getWorkerid()) {
                            ((ListView) getAdapterView()).setItemChecked(i, true);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Like showSectionedWorkers, but it leaves empty pinyin as it is, so those workers sort first,
     * and it restores the check state on the sectioned rows afterwards.
     */
    public void showSectionedWorkersChecked(List<WorkerInfo> list, Map<String, Integer> sectionIndex) {
        this.workers = list;
        Collections.sort(list, pinyinComparator);
        this.sectionIndex = new HashMap<String, Integer>();
        list = buildSectionedList(list, this.sectionIndex);
        replaceAll(list, (ArrayAdapter) getAdapter());
        ((WorkerPickAdapter) getAdapter()).updateWorkers(list);
        
        for (int i = 0; i < ((ListView) getAdapterView()).getCount(); i++) {
            ((ListView) getAdapterView()).setItemChecked(i, false);
        }
        if (selectedWorkerIds != null && selectedWorkerIds.length > 0) { 
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < selectedWorkerIds.length; j++) {
                    if (!TextUtils.isEmpty(selectedWorkerIds[j]) &&  
                            Long.parseLong(selectedWorkerIds[j]) > 0) {
                        if (null != ((WorkerInfo)((ListView) getAdapterView()).getAdapter().getItem(i)) &&
                                Long.parseLong(selectedWorkerIds[j]) 
                                    == ((WorkerInfo)((ListView) getAdapterView()).getAdapter().getItem(i)).getWorkerid()) {
                            ((ListView) getAdapterView()).setItemChecked(i, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Expects workers already sorted by pinyinComparator and returns null when workers is null.
     * For example, sections A, A, B, '#' give [hdr A, A, A, hdr B, B, hdr #, #]. The index then
     * maps A to 0, B to 3 and # to 5.
     */
    public static List<WorkerInfo> buildSectionedList(List<WorkerInfo> workers,
            Map<String, Integer> sectionIndex) {
        List<WorkerInfo> sectionedList = null;
        if (workers != null) {
            sectionedList = new ArrayList<WorkerInfo>();
            boolean hasSharpSection = false;
            int lastSharp = 0;
            for (WorkerInfo workerInfo : workers) {
                int section = workerInfo.getSection();
                // Only '#' and A–Z can start a section, and '#' only once. A '#' row resets
                // lastSharp to 0 so that its own code, which is below 'A', still produces a
                // header.
                if (section == '#' && !hasSharpSection || (section >= 'A' && section <= 'Z')) {
                    if (section == '#') {
                        hasSharpSection = true;
                        lastSharp = 0;
                    }
                    // Adds a header only when the section code is higher than the last one, so a
                    // run of equal letters shares a single header.
                    if (lastSharp < section) {
                        lastSharp = section;
                        String c = Character.toString((char) lastSharp);
                        if (sectionIndex != null) {
                            sectionIndex.put(c, sectionedList.size());
                        }
                        WorkerInfo item = new WorkerInfo();
                        item.setSectionType(1);
                        item.setSectionText(c);
                        sectionedList.add(item);
                    }
                }
                sectionedList.add(workerInfo);
            }
        }
        return sectionedList;
    }

    public ForwardContactPresenter getControl() {
        return control;
    }

    @Override
    public void onEmptyResult() {
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
        // emptyText is assigned only by SearchWatcher's constructor, so one must have been created
        // before an empty filter result arrives.
        emptyText.setVisibility(View.VISIBLE);
    }

    class SearchWatcher implements TextWatcher {

        /**
         * Stores the search views on the enclosing fragment, where onEmptyResult also uses them;
         * clearButton and emptyText must not be null.
         */
        public SearchWatcher(TextView emptyText, ImageView clearButton, View hintView) {
            WorkerListFragment2.this.emptyText = emptyText;
            WorkerListFragment2.this.clearButton = clearButton;
            WorkerListFragment2.this.hintView = hintView;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            emptyText.setVisibility(View.GONE);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            final String str = s.toString();

            // An empty query shows the hint and hides the clear button; any text does the reverse.
            if (str.length() == 0) {
                if (hintView != null) {
                    hintView.setVisibility(View.VISIBLE);
                }
                clearButton.setVisibility(View.GONE);
            } else {
                if (hintView != null) {
                    hintView.setVisibility(View.GONE);
                }
                clearButton.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(str)) {
                ((ArrayAdapter) getAdapter()).getFilter().filter(str);
            } else {
                // Clearing the query redisplays the stored workers. With a corp set, they are
                // shown unsectioned with the current sectionIndex and check state; otherwise they
                // are sectioned again without check state.
                if (getCorpId() > 0) {
                    showWorkers(workers, sectionIndex);
                } else {
                    showSectionedWorkers(workers, null);
                }
            }
            ((ListView) getAdapterView()).setHeaderDividersEnabled(false);
        }

    }

    /** 设置当前组织结构 */
    public void setCorp(Corp corp) {
        this.corp = corp;
    }

    public Corp getCorp() {
        return corp;
    }

    public long getCorpId() {
        // Returns 0 when no corp is set, which makes SearchWatcher choose the sectioned display.
        return corp != null ? corp.getCorpId() : 0;
    }
    
    /**
     * 设置选中的workerIds
     */
    public void setSelectedWorkerIds(String[] selectedWorkerIds) {
        this.selectedWorkerIds = selectedWorkerIds;
    }
    
    /**
     * 刷新列表
     */
    public void refreshList() {
        // Rebuilds the sectioned list from the stored workers and checks the rows in
        // selectedWorkerIds again.
        showSectionedWorkersChecked(workers, null);
    }
    
    /**
     * 返回选中workerids
     */
    public String[] getSelectedWorkerIds() {
        return this.selectedWorkerIds;
    }
}
