/*
 * Searches approval items by keyword and shows the hits in two sections, one matched on the
 * abstract (title) and one on the proposer (creator). setUpView reads the tab from the launching
 * intent and wires the views. It then either runs a proposer search for a name passed in the
 * intent or waits for the keyboard's search action, which calls performSearch. performSearch sends
 * a five-per-section request that KeywordSearchHandler uses to fill both sections at once; each
 * section's "more" view then requests further pages with a cursor taken from the create_time of
 * the last item received, handled by AbstractListHandler or ProposerListHandler. Every handler
 * appends to abstractItems or proposerItems, drops duplicates and passes the result to that
 * section's adapter, and a remove result from the detail screen takes the item out of both
 * sections.
 */
package com.solvinia.oa.approve.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.ui.dialog.LoadingDialog;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.android.util.Logger;
import com.solvinia.chat.util.KeyboardUtils;
import com.solvinia.common.config.AppState;
import com.solvinia.common.constants.ActResultAction;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.oa.approve.api.ApproveApi;
import com.solvinia.oa.approve.bean.ApproveItemJson;
import com.solvinia.oa.approve.bean.ApproveItemMore;
import com.solvinia.oa.approve.bean.ApproveListItemUIBean;
import com.solvinia.oa.approve.bean.ApproveSeachItemJson;
import com.solvinia.oa.approve.util.ApproveListBuilder;
import com.solvinia.oa.approve.widget.ApproveListAdapter2;
import com.solvinia.oa.approve.widget.ApproveSearchList;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/*************************************************
 * 审批列表搜索
 */
public class ApproveSearchFragment3 extends ControlFragment {
    private EditText searchEditText;
    private TextView cancelView;
    private ImageView clearImageView;

    private ApproveSearchList abstractList;
    private ApproveSearchList proposerList;

    private TextView abstractMoreView;
    private TextView proposerMoreView;

    private ApproveListAdapter2 abstractAdapter;
    private ApproveListAdapter2 proposerAdapter;

    private LinearLayout abstractContainer;
    private LinearLayout proposerContainer;

    /**
     * Created once in setUpView and reused: performSearch shows it again for every keyword search,
     * and KeywordSearchHandler.onFinish dismisses it.
     */
    private Dialog progressDialog;

    private String parentTitle;

    /**
     * Selects the request for every search: 0 calls listTab4Filtered with "asc", 1 calls
     * listTab4AltPaged with "desc", and any other value sends no request at all.
     */
    private int tabIndex = 0; // 0待办，1已办

    private ImageView spaceImageView;

    /**
     * The last keyword searched; the "more" views page with this value rather than with the
     * current box text, so editing the box after a search does not change what paging asks for.
     */
    private String searchKeyword = "";

    // 此为异步扩充list的cursor标记
    private String abstractCursorAsc = "";
    /**
     * Kept per section and per sort order, each holds the create_time of the last item of the
     * latest non-empty page for that section and tab, and is sent with the next "more" request.
     */
    private String proposerCursorAsc = "";
    private String abstractCursorDesc = "";
    private String proposerCursorDesc = "";

    /**
     * Rows of each section in adapter order; item clicks index into these by position. The
     * handlers replace these references with the lists returned by removeDuplicates.
     */
    private ArrayList<ApproveListItemUIBean> abstractItems = new ArrayList<ApproveListItemUIBean>();
    private ArrayList<ApproveListItemUIBean> proposerItems = new ArrayList<ApproveListItemUIBean>();

    /**
     * Items removed from the detail screen. They are handed back to ActSolviniaApproveMain on cancel,
     * so that list can drop them too.
     */
    private ArrayList<ApproveListItemUIBean> removedItems = new ArrayList<ApproveListItemUIBean>();

    /**
     * When this extra is present, the screen opens with that name searched in the proposer section
     * and the keyboard is not raised.
     */
    public static final String EXTRA_PROPOSER_NAME = "proposer_name";

    public static final String EXTRA_DELETE_LIST_ITEM = "delete_list_item";

    @Override
    protected int getInflateLayout() {
        return R.layout.oa_frag_approve_search_new;
    }

    @Override
    protected void setUpView(View rootView) {
        // The tab comes from the "_approve_tab_tag" extra and defaults to 0; a value other than 0
        // or 1 leaves parentTitle null.
        if (getActivity().getIntent() != null) {
            this.tabIndex = getActivity().getIntent().getIntExtra("_approve_tab_tag", 0);
        }
        if (tabIndex == 0) {
            parentTitle = "待办";
        } else if (tabIndex == 1) {
            parentTitle = "已办";
        }

        searchEditText = (EditText) rootView.findViewById(R.id.search_edittext);
        cancelView = (TextView) rootView.findViewById(R.id.tv_search_cancel);
        clearImageView = (ImageView) rootView.findViewById(R.id.key_del_imageView);
        spaceImageView = (ImageView) rootView.findViewById(R.id.iv_space);

        abstractList = (ApproveSearchList) rootView.findViewById(R.id.lv_abstract);
        proposerList = (ApproveSearchList) rootView.findViewById(R.id.lv_proposer);

        abstractMoreView = (TextView) rootView.findViewById(R.id.tv_abstract_more);
        proposerMoreView = (TextView) rootView.findViewById(R.id.tv_proposer_more);

        abstractContainer = (LinearLayout) rootView.findViewById(R.id.ll_abstract_out_container);
        proposerContainer = (LinearLayout) rootView.findViewById(R.id.ll_proposer_out_container);

        // All result views start hidden; a container appears only when a handler receives a
        // non-empty list, and a more view only when the response says further items exist.
        spaceImageView.setVisibility(View.GONE);
        abstractMoreView.setVisibility(View.GONE);
        proposerMoreView.setVisibility(View.GONE);

        abstractContainer.setVisibility(View.GONE);
        proposerContainer.setVisibility(View.GONE);

        progressDialog = LoadingDialog.show(getActivity(), "正在搜索...");

        // When a proposer name is passed, searchFromIntent fills the box and runs the search
        // itself, so the keyboard is raised only for a blank search. The TimerTask runs on a Timer
        // thread after 998 ms and hands the keyboard to the UI thread, unless the screen is gone.
        if (TextUtils.isEmpty(getActivity().getIntent().getStringExtra(EXTRA_PROPOSER_NAME))) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cancelling the Timer from inside its only task ends the Timer's background
                    // thread, which would otherwise stay alive after the one run.
                    timer.cancel();
                    searchEditText.post(new Runnable() {
                        public void run() {
                            // getActivity() returns null once the fragment is detached, which can
                            // happen during the delay.
                            if (getActivity() != null) {
                                KeyboardUtils.showKeyboard(getActivity(), searchEditText);
                            }
                        }
                    });
                }
            }, 998);
        }

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for the search action, consuming it; any other action is left
                // to the editor's default handling.
                boolean isEnterBtn = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    isEnterBtn = true;
                    ToastUtils.hideSoftInput(getActivity());

                    performSearch(searchEditText.getText().toString().trim());
                }
                return isEnterBtn;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows whether the box has text; the setText in searchFromIntent
                // also passes through here, so a passed name shows the icon.
                if (s.toString().length() == 0) {
                    clearImageView.setVisibility(View.GONE);
                } else {
                    clearImageView.setVisibility(View.VISIBLE);
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With FLAG_ACTIVITY_CLEAR_TOP, an ActSolviniaApproveMain already in the task has
                // the activities above it closed instead of a new copy being stacked; this
                // activity is then finished explicitly.
                Intent intent = new Intent(getActivity(), ActSolviniaApproveMain.class);
                intent.putExtra(EXTRA_DELETE_LIST_ITEM, removedItems);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            }
        });

        clearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the box is emptied; the shown results and searchKeyword stay as they are.
                searchEditText.setText("");
            }
        });

        abstractMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for ten more abstract matches with searchKeyword in the seventh argument
                // and the current tab's abstract cursor; the page number stays 1 on every tap, so
                // the cursor is the only value that changes between taps.
                if (tabIndex == 0) {
                    ApproveApi.listTab4Filtered(1, 10, AppState.selectedCorpId, "asc", "", "", searchKeyword, "", "1", "", "2", abstractCursorAsc, new AbstractListHandler(ApproveSearchFragment3.this), getActivity());
                } else if (tabIndex == 1) {
                    ApproveApi.listTab4AltPaged(1, 10, AppState.selectedCorpId, "desc", "", "", searchKeyword, "", "1", "", "1", abstractCursorDesc, new AbstractListHandler(ApproveSearchFragment3.this), getActivity());
                }
            }
        });

        proposerMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same request shape as the abstract one, but with searchKeyword in the eighth
                // argument and the proposer cursor; the response goes to ProposerListHandler.
                if (tabIndex == 0) {
                    ApproveApi.listTab4Filtered(1, 10, AppState.selectedCorpId, "asc", "", "", "", searchKeyword, "1", "", "2", proposerCursorAsc, new ProposerListHandler(ApproveSearchFragment3.this), getActivity());
                } else if (tabIndex == 1) {
                    ApproveApi.listTab4AltPaged(1, 10, AppState.selectedCorpId, "desc", "", "", "", searchKeyword, "1", "", "1", proposerCursorDesc, new ProposerListHandler(ApproveSearchFragment3.this), getActivity());
                }
            }
        });

        abstractList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes abstractItems directly, which matches the row because the
                // adapter was given that same list.
                ApproveListItemUIBean item = abstractItems.get(position);

                Intent intent = new Intent(getActivity(), Approve_Detail_Activity.class);
                intent.putExtra("item", item);
                intent.putExtra("parent_title", parentTitle);
                // Both sections use request code 0; onActivityResult ignores the code and acts on
                // the returned action instead.
                startActivityForResult(intent, 0);
            }
        });

        proposerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ApproveListItemUIBean item = proposerItems.get(position);

                Intent intent = new Intent(getActivity(), Approve_Detail_Activity.class);
                intent.putExtra("item", item);
                intent.putExtra("parent_title", parentTitle);
                startActivityForResult(intent, 0);
            }
        });

        // Runs after every listener is set, so the text it fills in goes through the watcher and
        // the clear icon appears.
        searchFromIntent();
    }

    /*****************************************
     * 根据传入的申请人名称进行查询
     * ***************************************/
    private void searchFromIntent() {
        // Searches the proposer section only, ten items with the name in the proposer argument;
        // the abstract section stays hidden. searchKeyword is set so the proposer more view pages
        // with the same name.
        if (getActivity().getIntent() != null) {
            String keyword = getActivity().getIntent().getStringExtra(EXTRA_PROPOSER_NAME);
            if (!TextUtils.isEmpty(keyword)) {
                searchEditText.setText(keyword);
                this.searchKeyword = keyword;

                if (tabIndex == 0) {
                    ApproveApi.listTab4Filtered(1, 10, AppState.selectedCorpId, "asc", "", "", "", keyword, "1", "", "2", proposerCursorAsc, new ProposerListHandler(this), getActivity());

                } else if (tabIndex == 1) {
                    ApproveApi.listTab4AltPaged(1, 10, AppState.selectedCorpId, "desc", "", "", "", keyword, "1", "", "1", proposerCursorDesc, new ProposerListHandler(this), getActivity());

                }
            }
        }
    }

    /************************************************
     * 关键词搜索
     *
     * @param keyword 搜索关键词
     *
     */
    private void performSearch(String keyword) {
        // An empty or whitespace-only keyword only shows a toast and leaves the previous results
        // on screen.
        if (TextUtils.isEmpty(keyword.trim())) {
            showShortToast("搜索内容不能为空!");
            return;
        } else {
            // Old rows are dropped before the new request, so KeywordSearchHandler's addAll starts
            // from empty lists. Example: searching "a" and then "b" leaves only the rows for "b"
            // in these lists.
            if (!CollectionUtils.isEmpty(abstractItems)) {
                abstractItems.clear();
            }
            if (!CollectionUtils.isEmpty(proposerItems)) {
                proposerItems.clear();
            }
            Logger.debug("ZLOVE", "curPos : " + tabIndex);
            searchKeyword = keyword;
            if (progressDialog != null) {
                progressDialog.show();
            }
            abstractMoreView.setVisibility(View.GONE);
            proposerMoreView.setVisibility(View.GONE);

            abstractContainer.setVisibility(View.GONE);
            proposerContainer.setVisibility(View.GONE);

            // The keyword search asks for five items with the keyword in the tenth argument and an
            // empty cursor; the response carries title and creator matches together plus flags
            // telling whether more of each exist.
            if (tabIndex == 0) {
                ApproveApi.listTab4Filtered(1, 5, AppState.selectedCorpId, "asc", "", "", "", "", "1", keyword, "2", "", new KeywordSearchHandler(this), getActivity());
            } else if (tabIndex == 1) {
                ApproveApi.listTab4AltPaged(1, 5, AppState.selectedCorpId, "desc", "", "", "", "", "1", keyword, "1", "", new KeywordSearchHandler(this), getActivity());
            }
        }
    }

    /**
     * Handles the keyword search from performSearch. As an inner class it reads and writes the
     * fragment's fields directly, besides reaching the fragment through getFragment().
     */
    class KeywordSearchHandler extends HttpResponseHandlerFragment<ApproveSearchFragment3> {

        public KeywordSearchHandler(ApproveSearchFragment3 fragment) {
            super(fragment);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            super.onSuccess(statusCode, headers, response);
            // A null body or a null parse result shows the no-result toast and leaves both
            // sections hidden, as performSearch left them.
            if (response == null) {
                showShortToast(R.string.oa_approve_search_no_result);
            } else {

                ApproveSeachItemJson json = JsonUtils.fromJson(new String(response), ApproveSeachItemJson.class);
                if (json == null) {
                    showShortToast(R.string.oa_approve_search_no_result);
                } else {
                    // One response is split into the title matches and the creator matches; these
                    // locals shadow the fragment's list views of the same names, which is why the
                    // views are reached below through ApproveSearchFragment3.this.
                    ArrayList<ApproveListItemUIBean> abstractList = ApproveListBuilder.buildTitleList(json, getFragment().getActivity());
                    ArrayList<ApproveListItemUIBean> proposerList = ApproveListBuilder.buildCreatorList(json, getFragment().getActivity());

                    int realSizeAbstract = abstractList.size();
                    int realSizeProposer = proposerList.size();

                    // Each cursor becomes the create_time of the last item in its list, stored
                    // under the current tab's sort order; an empty list leaves that cursor
                    // unchanged.
                    if (!CollectionUtils.isEmpty(abstractList)) {

                        if (tabIndex == 0) {
                            abstractCursorAsc = abstractList.get(realSizeAbstract - 1).getCreate_time();
                        } else if (tabIndex == 1) {
                            abstractCursorDesc = abstractList.get(realSizeAbstract - 1).getCreate_time();
                        }
                    }

                    if (!CollectionUtils.isEmpty(proposerList)) {
                        if (tabIndex == 0) {
                            proposerCursorAsc = proposerList.get(realSizeProposer - 1).getCreate_time();
                        } else if (tabIndex == 1) {
                            proposerCursorDesc = proposerList.get(realSizeProposer - 1).getCreate_time();
                        }
                    }

                    // Only the first entry of rs.more is read: its title flag controls the
                    // abstract more view and its creator flag the proposer one, "1" showing and
                    // "0" hiding; any other value leaves the view hidden as performSearch set it.
                    ApproveItemMore item = json.getRs().getMore().get(0);
                    if (item.getTitle().equals("0")) {
                        abstractMoreView.setVisibility(View.GONE);
                    } else if (item.getTitle().equals("1")) {
                        abstractMoreView.setVisibility(View.VISIBLE);
                    }

                    if (item.getCreator().equals("0")) {
                        proposerMoreView.setVisibility(View.GONE);
                    } else if (item.getCreator().equals("1")) {
                        proposerMoreView.setVisibility(View.VISIBLE);
                    }

                    // The space view shows only when both sections have rows. Example: three title
                    // hits and no creator hits show the abstract section alone, with the space
                    // hidden and the proposer section still hidden from performSearch.
                    if (CollectionUtils.isEmpty(abstractList) && CollectionUtils.isEmpty(proposerList)) {
                        showShortToast(R.string.oa_approve_search_no_result);
                    } else {
                        if (CollectionUtils.isEmpty(abstractList) || CollectionUtils.isEmpty(proposerList)) {
                            spaceImageView.setVisibility(View.GONE);
                        } else {
                            spaceImageView.setVisibility(View.VISIBLE);
                        }

                        if (!CollectionUtils.isEmpty(abstractList)) {
                            abstractContainer.setVisibility(View.VISIBLE);
                            abstractItems.addAll(abstractList);
                            // removeDuplicates returns a list that replaces the field. The adapter
                            // is built only when none exists yet; otherwise it is given the new
                            // list.
                            abstractItems = ApproveListBuilder.removeDuplicates(abstractItems);

                            if (abstractAdapter == null) {
                                abstractAdapter = new ApproveListAdapter2(abstractItems, getActivity(), tabIndex);
                            } else {
                                abstractAdapter.setItems2(abstractItems);
                            }
                            // setAdapter is called even when the adapter was reused, and the list
                            // height is recalculated after the contents change.
                            ApproveSearchFragment3.this.abstractList.setAdapter(abstractAdapter);
                            ApproveListBuilder.setListViewHeight(ApproveSearchFragment3.this.abstractList);
                        }

                        if (!CollectionUtils.isEmpty(proposerList)) {
                            proposerContainer.setVisibility(View.VISIBLE);
                            proposerItems.addAll(proposerList);
                            proposerItems = ApproveListBuilder.removeDuplicates(proposerItems);

                            if (proposerAdapter == null) {
                                proposerAdapter = new ApproveListAdapter2(proposerItems, getActivity(), tabIndex);

                            } else {
                                proposerAdapter.setItems2(proposerItems);
                            }
                            ApproveSearchFragment3.this.proposerList.setAdapter(proposerAdapter);
                            ApproveListBuilder.setListViewHeight(ApproveSearchFragment3.this.proposerList);
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
            super.onFailure(statusCode, headers, response, error);
        }

        @Override
        public void onFinish() {
            super.onFinish();

            // Closes the dialog shown by performSearch; the isShowing check leaves a dialog that
            // is already closed alone.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Handles proposer pages, both from searchFromIntent and from the proposer more view.
     */
    class ProposerListHandler extends HttpResponseHandlerFragment<ApproveSearchFragment3> {

        public ProposerListHandler(ApproveSearchFragment3 fragment) {
            super(fragment);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            super.onSuccess(statusCode, headers, response);
            // A null body and a body that parses to null are treated alike: a toast, and nothing
            // else changes.
            ApproveItemJson json = response == null ? null : JsonUtils.fromJson(new String(response), ApproveItemJson.class);
            if (json == null) {
                showShortToast(R.string.oa_approve_search_no_result);
            } else {
                ArrayList<ApproveListItemUIBean> itemList = ApproveListBuilder.buildApproveList(json, getFragment().getActivity());

                if (CollectionUtils.isEmpty(itemList)) {
                    showShortToast(R.string.oa_approve_search_no_result);
                }

                // The pager decides first: the view is shown when more than 10 records exist in
                // total, and hidden when there is no pager or 10 or fewer.
                if (json.getPager() == null) {
                    proposerMoreView.setVisibility(View.GONE);
                } else if (json.getPager().getTotalRecords() > 10) {
                    proposerMoreView.setVisibility(View.VISIBLE);
                } else {
                    proposerMoreView.setVisibility(View.GONE);
                }

                // The page size can then override the pager. Example: a total of 25 with a page of
                // 7 items hides the view, and a page of 0 hides it too. A page of exactly 1 hides
                // it only when that item is already in proposerItems.
                int realSize = itemList.size();
                if (realSize < 10 && realSize != 1) {
                    proposerMoreView.setVisibility(View.GONE);
                }

                if (realSize == 1) {
                    if (proposerItems.contains(itemList.get(0))) {
                        proposerMoreView.setVisibility(View.GONE);
                    }
                }


                // The cursor moves only for a non-empty page, to the create_time of its last item.
                if (!CollectionUtils.isEmpty(itemList)) {
                    if (tabIndex == 0) {
                        proposerCursorAsc = itemList.get(realSize - 1).getCreate_time();
                    } else if (tabIndex == 1) {
                        proposerCursorDesc = itemList.get(realSize - 1).getCreate_time();
                    }
                }

                // New rows are appended to the shown ones and deduplicated; the first page creates
                // and attaches the adapter, later pages update it and notify it.
                if (!CollectionUtils.isEmpty(itemList)) {
                    proposerContainer.setVisibility(View.VISIBLE);

                    proposerItems.addAll(itemList);
                    proposerItems = ApproveListBuilder.removeDuplicates(proposerItems);

                    if (proposerAdapter == null) {
                        proposerAdapter = new ApproveListAdapter2(proposerItems, getActivity(), tabIndex);
                        proposerList.setAdapter(proposerAdapter);
                    } else {
                        proposerAdapter.setItems2(proposerItems);
                        proposerAdapter.notifyDataSetChanged();
                    }
                    ApproveListBuilder.setListViewHeight(proposerList);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
            super.onFailure(statusCode, headers, response, error);
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    /**
     * Handles abstract pages requested by the abstract more view.
     */
    class AbstractListHandler extends HttpResponseHandlerFragment<ApproveSearchFragment3> {

        public AbstractListHandler(ApproveSearchFragment3 fragment) {
            super(fragment);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            super.onSuccess(statusCode, headers, response);
            // A missing or unparsable body also hides the more view, so the user cannot request
            // again from this state.
            ApproveItemJson json = response == null ? null : JsonUtils.fromJson(new String(response), ApproveItemJson.class);
            if (json == null) {
                showShortToast(R.string.oa_approve_search_no_result);
                abstractMoreView.setVisibility(View.GONE);
            } else {
                // Duplicates inside the page are removed first, so the empty check and the cursor
                // both use the deduplicated page.
                ArrayList<ApproveListItemUIBean> itemList = ApproveListBuilder.removeDuplicates(ApproveListBuilder.buildApproveList(json, getFragment().getActivity()));

                if (CollectionUtils.isEmpty(itemList)) {
                    showShortToast(R.string.oa_approve_search_no_result);
                    abstractMoreView.setVisibility(View.GONE);
                }

                if (json.getPager() == null) {
                    abstractMoreView.setVisibility(View.GONE);
                } else if (json.getPager().getTotalRecords() > 10) {
                    abstractMoreView.setVisibility(View.VISIBLE);
                } else {
                    abstractMoreView.setVisibility(View.GONE);
                }

                // Compares the rows already shown, before this page is added, with the total,
                // overriding the pager check above. Example: a total of 12 with 12 shown gives the
                // no-result toast, hides the view and discards the page; with 5 shown and 10
                // received, the page is appended for 15 rows.
                if (json.getPager() != null && abstractItems.size() >= json.getPager().getTotalRecords()) {
                    showShortToast(R.string.oa_approve_search_no_result);
                    abstractMoreView.setVisibility(View.GONE);
                } else {
                    int realSize = itemList.size();

                    if (!CollectionUtils.isEmpty(itemList)) {
                        if (tabIndex == 0) {
                            abstractCursorAsc = itemList.get(realSize - 1).getCreate_time();
                        } else if (tabIndex == 1) {
                            abstractCursorDesc = itemList.get(realSize - 1).getCreate_time();
                        }
                    }

                    if (!CollectionUtils.isEmpty(itemList)) {
                        abstractContainer.setVisibility(View.VISIBLE);

                        abstractItems.addAll(itemList);
                        abstractItems = ApproveListBuilder.removeDuplicates(abstractItems);

                        if (abstractAdapter == null) {
                            abstractAdapter = new ApproveListAdapter2(abstractItems, getActivity(), tabIndex);
                            abstractList.setAdapter(abstractAdapter);
                        } else {
                            abstractAdapter.setItems2(abstractItems);
                            abstractAdapter.notifyDataSetChanged();
                        }
                        ApproveListBuilder.setListViewHeight(ApproveSearchFragment3.this.abstractList);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on RESULT_OK with both an "item" and an "action" extra, and only for
        // ActResultAction.remove; any other result goes straight to super.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ApproveListItemUIBean deletedItem = (ApproveListItemUIBean) data.getSerializableExtra("item");
            ActResultAction action = (ActResultAction) data.getSerializableExtra("action");

            if (deletedItem != null && action != null) {
                if (action == ActResultAction.remove) {
                    // The item is recorded even when neither section lists it, so the cancel
                    // button still reports it.
                    removedItems.add(deletedItem);

                    // The item is removed from every adapter that exists, since it may be listed
                    // in either section.
                    if (abstractAdapter != null) {
                        abstractAdapter.removeItem(deletedItem);
                        ApproveListBuilder.setListViewHeight(abstractList);
                    }

                    if (proposerAdapter != null) {
                        proposerAdapter.removeItem(deletedItem);
                        ApproveListBuilder.setListViewHeight(proposerList);
                        // When the proposer adapter exists the method returns here, so
                        // super.onActivityResult runs on this path only when that adapter is null.
                        return;
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
