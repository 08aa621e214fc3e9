/*
 * Hosts two pull-to-refresh approval lists, the to-do tab and the done tab, in a ViewPager under a
 * sliding tab strip, and keeps the to-do tab's label showing a pending count. TabsPagerAdapter
 * creates each ApproveListFragment once and stores it in this fragment's fields, so page
 * selection, reloadList and removeItem can reach the pages directly. Each page finds this fragment
 * through getParentFragment, picks its API call from its parent title, and its ApproveListHandler
 * writes the pager's total records into pendingCount and rewrites the first tab's text. Activity
 * results are routed by their returned title to the matching page, where a remove action drops the
 * item from that page's adapter.
 */
package com.solvinia.oa.approve.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvinia.android.ui.dialog.LoadingDialog;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.android.util.Logger;
import com.solvinia.common.adapter.TitledFragmentPagerAdapter;
import com.solvinia.common.config.AppState;
import com.solvinia.common.constants.ActResultAction;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.wediget.PagerSlidingTabStrip;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.solvinia.oa.approve.api.ApproveApi;
import com.solvinia.oa.approve.bean.ApproveItemJson;
import com.solvinia.oa.approve.bean.ApproveListItemUIBean;
import com.solvinia.oa.approve.util.ApproveListBuilder;
import com.solvinia.oa.approve.widget.ApproveListAdapter2;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.huhoochat.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class ApproveTabsFragment extends Fragment implements PagerSlidingTabStrip.OnPageSelectedListener {

    /**
     * Index 0 is the to-do tab and index 1 the done tab; pages compare their parent title against
     * these to choose the API call and the adapter's tab index.
     */
    private static String[] titles = new String[]{"待办", "已办"};
    /**
     * Static and shared with every page: set by onPageSelected and reset to 0 in this fragment's
     * onResume and in each page's onResume.
     */
    public static int selectedPosition = 0;
    private ViewPager viewPager;
    /**
     * Filled lazily by TabsPagerAdapter.createFragment and reused for the lifetime of this
     * fragment.
     */
    private ApproveListFragment todoFragment, doneFragment;
    private TabsPagerAdapter pagerAdapter;
    private OnTabChangeListener tabChangeListener;
    /**
     * Shared by this instance and its list fragments; each onCreateView replaces it.
     */
    private PagerSlidingTabStrip tabStrip;
    /**
     * Written by the list handlers and by removeItem; the first tab's label is rebuilt from
     * it, e.g. 3 gives "待办(3)".
     */
    private int pendingCount = 0;

    public static ApproveTabsFragment newInstance() {
        return new ApproveTabsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setTabChangeListener(OnTabChangeListener tabChangeListener) {
        this.tabChangeListener = tabChangeListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is cloned with the StyledIndicators theme so the tab strip in the layout
        // takes its styling.
        inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.StyledIndicators));
        View view = inflater.inflate(R.layout.oa_frag_approve_swipablelist, null);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tab_my_approve);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Pages live in the child fragment manager, which is what lets each page's
        // getParentFragment return this fragment.
        pagerAdapter = new TabsPagerAdapter(getChildFragmentManager(), titles);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageSelectedListener(this);
        // pendingCount outlives the view, so a rebuilt tab strip gets the count label back at
        // once, e.g. "待办(4)" for 4.
        if (this.pendingCount > 0) {
            tabStrip.setTabText(0, "待办(" + this.pendingCount + ")");
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming always treats the first tab as selected.
        selectedPosition = 0;
        if (this.pendingCount > 0) {
            tabStrip.setTabText(0, "待办(" + this.pendingCount + ")");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Uses reflection to set the support Fragment's private mChildFragmentManager field to
            // null after detach. If the linked library has no field of that name, or access is
            // refused, the exception is rethrown as a RuntimeException.
            java.lang.reflect.Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The detail screen's result names the tab it came from, so indexOfTitle picks the
            // page; an unknown or missing title ends here without calling the superclass.
            String title = data.getStringExtra("title");
            int index = indexOfTitle(title);
            if (index == -1) {
                return;
            }
            // The adapter's instantiateItem supplies the page fragment for that index; the result
            // is passed straight to it.
            ApproveListFragment fragment = (ApproveListFragment) pagerAdapter.instantiateItem(viewPager, index);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Exact match against titles, e.g. "已办" gives 1; null, empty or unmatched titles give -1.
     */
    public int indexOfTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return -1;
        }
        for (int i = 0; i < titles.length; i++) {
            if (titles[i].equals(title)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onPageSelected(int position) {
        // Updates the shared position, notifies the optional listener, and tells both pages'
        // adapters which tab is now shown.
        selectedPosition = position;
        if (this.tabChangeListener != null) {
            this.tabChangeListener.onTabSelected(position);
        }
        if (this.todoFragment.approveAdapter != null) {
            this.todoFragment.approveAdapter.setApproveTab(position);
        }
        if (this.doneFragment.approveAdapter != null) {
            this.doneFragment.approveAdapter.setApproveTab(position);
        }
    }

    /**
     * Only the to-do page is reloaded, with its sort order set from sort.
     */
    public void reloadList(String sort) {
        if (this.todoFragment != null) {
            this.todoFragment.loadList(sort);
        }
    }

    /**
     * Removes the item from the to-do page (which also lowers the pending count) and then
     * refreshes the done page from page 1.
     */
    public void removeItem(ApproveListItemUIBean item) {
        if (this.todoFragment != null) {
            this.todoFragment.removeItem(item);
            this.doneFragment.onRefresh();
        }
    }

    private class TabsPagerAdapter extends TitledFragmentPagerAdapter {

        public TabsPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm, titles);
        }

        @Override
        public Fragment createFragment(int position) {
            ApproveListFragment fragment = null;
            switch (position) {
                case 0:
                    // Created once and kept in the outer fields so onPageSelected(), reloadList and removeItem
                    // can reach them. Any position other than 0 or 1 gives null.
                    if (todoFragment == null) {
                        todoFragment = new ApproveListFragment();
                        String parentTitle = (String) getPageTitle(0);
                        todoFragment.setParentTitle(parentTitle);
                    }
                    fragment = todoFragment;
                    break;
                case 1:
                    if (doneFragment == null) {
                        doneFragment = new ApproveListFragment();
                        String parentTitle = (String) getPageTitle(1);
                        doneFragment.setParentTitle(parentTitle);
                    }
                    fragment = doneFragment;
                    break;
                default:
                    break;
            }

            return fragment;
        }
    }

    /**
     * One approval list page. Its behaviour (API call, sort handling, count updates) depends on
     * whether its parent title equals the first or the second tab title.
     */
    public static class ApproveListFragment extends Fragment implements AdapterView.OnItemClickListener, PullListView.PullListListener {
        private PullListView listView;
        private TextView emptyView;
        private ArrayList<ApproveListItemUIBean> items;
        public ApproveListAdapter2 approveAdapter;
        public BaseAdapter baseAdapter;
        private String parentTitle;
        /**
         * create_time of the last row in the latest response; sent as lastTime on load more.
         */
        private String lastCreateTime = "";
        /**
         * Both handlers are built with this page during field initialisation and reused for
         * refresh and load-more requests.
         */
        private ApproveListHandler refreshHandler = new ApproveListHandler(this, TYPE_REFRESH);
        private ApproveListHandler loadMoreHandler = new ApproveListHandler(this, TYPE_LOAD_MORE);
        private Dialog loadingDialog;
        /**
         * Makes the loading dialog show only at the start of the first request.
         */
        private boolean firstLoad = true;
        /**
         * Records whether the last request asked for "asc" order, so refresh and load more keep
         * the same order.
         */
        private boolean ascending = false;
        /**
         * 0 for the to-do tab and 1 for the done tab; passed to the adapter when it is created.
         */
        private int tabIndex = 0;
        /**
         * The tabs fragment whose child manager holds this page; its tab strip shows the count.
         */
        private ApproveTabsFragment tabs;

        private static final int TYPE_REFRESH = 1;
        private static final int TYPE_LOAD_MORE = 2;

        public ApproveListFragment() {
        }

        public void setParentTitle(String parentTitle) {
            // setArguments must run before the page is attached, so this is called right after
            // construction in createFragment.
            this.parentTitle = parentTitle;
            // Kept in the arguments too, so a page the framework recreates knows its tab.
            Bundle args = new Bundle();
            args.putString("parentTitle", parentTitle);
            setArguments(args);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The page must be added through this fragment's child manager, or the cast fails or
            // tabs is null.
            tabs = (ApproveTabsFragment) getParentFragment();
            // A page whose arguments were never set through setParentTitle would fail here on null
            // arguments.
            parentTitle = getArguments().getString("parentTitle");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A loading dialog is obtained on every view creation; the handlers show it on the
            // first request and dismiss it on success, failure and finish.
            this.loadingDialog = LoadingDialog.show(getActivity(), "正在加载数据...");
            View view = inflater.inflate(R.layout.oa_frag_approve_list, null);
            this.listView = (PullListView) view.findViewById(R.id.brief_listview);
            this.emptyView = (TextView) view.findViewById(R.id.tv_no_data);
            this.listView.setPullListListener(this);
            this.listView.setPullRefreshEnable(true);
            this.listView.setPullLoadEnable(false);
            this.listView.setOnItemClickListener(this);
            this.listView.setHeaderDividersEnabled(false);
            this.listView.setFooterDividersEnabled(false);
            if (this.items == null) {
                this.items = new ArrayList<ApproveListItemUIBean>();
            }
            // A title that matches neither tab keeps the previous tabIndex, 0 by default.
            if (this.parentTitle != null) {
                if (this.parentTitle.equals(titles[0])) {
                    tabIndex = 0;
                } else if (this.parentTitle.equals(titles[1])) {
                    tabIndex = 1;
                }
            }
            // The adapter is created once, so its tab index comes from the first view creation.
            if (this.approveAdapter == null) {
                this.approveAdapter = new ApproveListAdapter2(this.items, getActivity(), tabIndex);
            }
            this.listView.setAdapter(this.approveAdapter);
            return view;
        }

        public void onResume() {
            super.onResume();
            // Load more is switched on at every resume; the handlers switch it off again when
            // fewer than 10 rows arrive or the list is empty.
            this.listView.setPullLoadEnable(true);
            selectedPosition = 0;
            if (CollectionUtils.isEmpty(items)) {
                // The first load asks for page 1 in "asc" order with empty order type and last
                // time.
                requestList(1, "asc", "", "", refreshHandler);
            }
        }

        public void loadList(String sort) {
            // Sets the order flag and always calls the paged to-do endpoint for page 10-per-page
            // page 1, using a fresh refresh handler.
            if (sort.equals("asc")) {
                ascending = true;
            } else {
                ascending = false;
            }
            ApproveApi.listTab4Paged(1, 10, AppState.selectedCorpId, sort, "", "",
                    "", "", new ApproveListHandler(this, TYPE_REFRESH), getActivity());
        }

        /**
         * Decrements the shared pending count with no lower bound; 3 becomes "待办(2)", while 1
         * becomes 0 and the label falls back to plain "待办".
         */
        public void removeItem(ApproveListItemUIBean item) {
            if (this.approveAdapter != null) {
                this.approveAdapter.removeItem(item);
            }
            tabs.pendingCount--;
            if (tabs.pendingCount > 0) {
                tabs.tabStrip.setTabText(0, "待办(" + tabs.pendingCount + ")");
            } else {
                tabs.tabStrip.setTabText(0, "待办");
            }
        }

        public String getParentTitle() {
            return parentTitle;
        }

        private void requestList(int page, String order, String orderType, String lastTime, AsyncHttpResponseHandler handler) {
            // Any order other than "asc" counts as descending.
            if (order.equals("asc")) {
                ascending = true;
            } else {
                ascending = false;
            }
            if (this.parentTitle != null) {
                if (this.parentTitle.equals(titles[0])) {
                    // The to-do tab requests 10 rows per page with the given order, order type and
                    // last time.
                    ApproveApi.listTab4Paged(page, 10, Long.valueOf(AppState.selectedCorpId),
                            order, "", "", orderType, lastTime, handler, getActivity());
                } else if (this.parentTitle.equals(titles[1])) {
                    // The done tab always requests "desc" with order type "1"; only the page and
                    // last time vary.
                    ApproveApi.listTab4Sorted(page, Long.valueOf(AppState.selectedCorpId), "desc",
                            "", "", "1", lastTime, handler, getActivity());
                }
            }
        }

        @Override
        public void onRefresh() {
            // parentTitle must be set here. The to-do tab refreshes in its current order, "asc"
            // with type "2" or "desc" with type "1"; the done tab always uses "desc" with "1".
            if (this.parentTitle.equals(titles[0])) {
                if (this.ascending) {
                    requestList(1, "asc", "2", "", refreshHandler);
                } else {
                    requestList(1, "desc", "1", "", refreshHandler);
                }
            } else {
                requestList(1, "desc", "1", "", refreshHandler);
            }
        }

        @Override
        public void onLoadMore() {
            // Load more always asks for page 1 and continues from lastCreateTime, in the same
            // order choices as onRefresh.
            if (this.parentTitle.equals(titles[0])) {
                if (this.ascending) {
                    requestList(1, "asc", "2", lastCreateTime, loadMoreHandler);
                } else {
                    requestList(1, "desc", "1", lastCreateTime, loadMoreHandler);
                }
            } else {
                requestList(1, "desc", "1", lastCreateTime, loadMoreHandler);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Position minus one maps the clicked row to its item, treating the list's first
            // position as not an item.
            if (!CollectionUtils.isEmpty(approveAdapter.getItems())) {
                ApproveListItemUIBean item = (ApproveListItemUIBean) approveAdapter.getItems().get(position - 1);
                Intent intent = new Intent(getActivity(), Approve_Detail_Activity.class);
                intent.putExtra("item", item);
                intent.putExtra("parent_title", parentTitle);
                // Started from this page, with request code 0, so the result comes back to this
                // page.
                startActivityForResult(intent, 0);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Logger.log("ZLOVE", "1111");
            if (resultCode == Activity.RESULT_OK && data != null) {
                ApproveListItemUIBean item = (ApproveListItemUIBean) data.getSerializableExtra("item");
                ActResultAction action = (ActResultAction) data.getSerializableExtra("action");
                // Only a result with both an item and the remove action removes a row; this does
                // not change the pending count.
                if (item != null && action != null && action == ActResultAction.remove && approveAdapter != null) {
                    approveAdapter.removeItem(item);
                    return;
                }

            }
            super.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * 列表的刷新和加载更多的handler
         */
        private class ApproveListHandler extends HttpResponseHandlerFragment<ApproveListFragment> {
            /**
             * TYPE_REFRESH or TYPE_LOAD_MORE, fixed at construction.
             */
            private int requestType = 0;

            public ApproveListHandler(ApproveListFragment actualFragment, int requestType) {
                super(actualFragment);
                this.requestType = requestType;
            }

            @Override
            public void onStart() {
                super.onStart();
                // Shows the dialog for the first request only, then clears firstLoad.
                if (getFragment().loadingDialog != null && getFragment().firstLoad) {
                    getFragment().loadingDialog.show();
                    getFragment().firstLoad = false;
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                if (responseBody != null) {
                    String response = new String(responseBody);
                    ApproveItemJson rsp = JsonUtils.fromJson(response,
                            ApproveItemJson.class);

                    if (rsp != null) {
                        // Only the to-do page writes the total records as the count; a response
                        // without a pager zeroes the count on either tab. E.g. 5 total records
                        // gives "待办(5)".
                        if (rsp.getPager() != null) {
                            if (getFragment().getParentTitle().equals(titles[0])) {
                                tabs.pendingCount = rsp.getPager().getTotalRecords();
                            }
                        } else {
                            tabs.pendingCount = 0;
                        }

                        // A count of 0 puts the plain title back.
                        if (tabs.pendingCount > 0) {
                            tabs.tabStrip.setTabText(0, "待办(" + tabs.pendingCount + ")");
                        } else {
                            tabs.tabStrip.setTabText(0, "待办");
                        }
                        ArrayList<ApproveListItemUIBean> list = ApproveListBuilder
                                .buildApproveList(rsp, getFragment().getActivity());
                        // The last row's create time becomes the continuation point for the next
                        // load more.
                        int size = list.size();
                        if (!CollectionUtils.isEmpty(list)) {
                            getFragment().lastCreateTime = list.get(size - 1)
                                    .getCreate_time();
                        }

                        // A response of exactly one row that equals a row already held turns load
                        // more off.
                        if (size == 1 && getFragment().items.contains(list.get(0))) {
                            getFragment().listView.setPullLoadEnable(false);
                        }

                        if (requestType == TYPE_REFRESH) { // reload the list.
                            // A refresh replaces the rows, then the duplicate-free list returned
                            // by removeDuplicates becomes the page's items and the adapter's rows.
                            getFragment().items.clear();
                            getFragment().items.addAll(list);
                            getFragment().items = ApproveListBuilder
                                    .removeDuplicates(getFragment().items);
                            getFragment().approveAdapter.setItems(getFragment().items);
                            getFragment().approveAdapter.notifyDataSetChanged();
                            // Fewer than the page size of 10 means no further page, e.g. 7 rows
                            // disables load more while 10 rows enables it.
                            if (size < 10) {
                                getFragment().listView.setPullLoadEnable(false);
                            } else {
                                getFragment().listView.setPullLoadEnable(true);
                            }
                        }
                        if (requestType == TYPE_LOAD_MORE) { // load more.
                            // Load more appends and then removes duplicates, so rows repeated
                            // across the continuation boundary appear once.
                            getFragment().items.addAll(list);
                            getFragment().items = ApproveListBuilder
                                    .removeDuplicates(getFragment().items);
                            getFragment().approveAdapter.setItems(getFragment().items);
                            getFragment().approveAdapter.notifyDataSetChanged();
                        }
                        if (getFragment().loadingDialog != null
                                && getFragment().loadingDialog.isShowing()) {
                            getFragment().loadingDialog.dismiss();
                        }
                    } else {
                        // An unparseable response turns load more off and leaves the rows as they
                        // were.
                        getFragment().listView.setPullLoadEnable(false);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                // The toast text depends on the request type: a refresh failure or a load failure.
                switch (requestType) {
                    case TYPE_REFRESH:
                        ToastUtils.show("刷新失败");
                        break;
                    case TYPE_LOAD_MORE:
                        ToastUtils.show("加载失败");
                        break;
                    default:
                        break;
                }
                if (getFragment().loadingDialog != null
                        && getFragment().loadingDialog.isShowing()) {
                    getFragment().loadingDialog.dismiss();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure: stops both indicators, closes the dialog, and
                // shows the empty view (with load more off) when no rows are held.
                getFragment().listView.stopRefresh();
                getFragment().listView.stopLoadMore();
                if (getFragment().loadingDialog != null
                        && getFragment().loadingDialog.isShowing()) {
                    getFragment().loadingDialog.dismiss();
                }

                if (CollectionUtils.isEmpty(getFragment().items)) {
                    getFragment().emptyView.setVisibility(View.VISIBLE);
                    getFragment().listView.setPullLoadEnable(false);
                } else {
                    getFragment().emptyView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Told the new position each time the user selects a tab.
     */
    public interface OnTabChangeListener {
        void onTabSelected(int position);
    }
}
