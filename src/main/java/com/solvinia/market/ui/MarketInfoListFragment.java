/*
 * Loads a paged list of market info items for one category, which setCategory sets before the
 * fragment is attached. onResume starts the first load when the list is empty. Pull-to-refresh
 * reloads page 1 and replaces the rows, while load-more requests nextPage and appends. loadData
 * picks the API call for the category and gives it an InfoListResponseHandler. That handler parses
 * the reply, updates items, nextPage and the load-more switch, and shows the empty message.
 * Tapping a row opens the detail screen with that item.
 */
package com.solvinia.market.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.android.util.Logger;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.solvinia.market.adapter.MarketInfoAdapter;
import com.solvinia.market.api.MarketApi;
import com.solvinia.market.bean.MarketInfo;
import com.solvinia.market.bean.MarketInfoItem;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.huhoochat.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.http.Header;

public class MarketInfoListFragment extends ControlFragment implements AdapterView.OnItemClickListener, PullListView.PullListListener {

    public static final int TYPE_ALL = 0;
    public static final int TYPE_NOTICE = 1;

    /**
     * These codes are the tab positions that MarketInfoFragment uses, not server category numbers.
     * loadData picks the call for each code, so news uses the category 3 call and policy the
     * category 2 call.
     */
    public static int CATEGORY_ALL = 0;
    public static int CATEGORY_NOTICE = 1;
    public static int CATEGORY_NEWS = 2;
    public static int CATEGORY_ACTIVITY = 3;
    public static int CATEGORY_POLICY = 4 ;


    private TextView emptyView = null;
    private PullListView listView = null;
    private MarketInfoAdapter adapter = null;
    /**
     * Kept on the fragment instead of the view, so rows survive the view being destroyed and
     * rebuilt while the instance lives; the adapter is built on this same list.
     */
    ArrayList<MarketInfoItem> items = new ArrayList<MarketInfoItem>();

    private int category = CATEGORY_ALL;
    /**
     * Page to request on the next load-more. It is set from the page number the server reports,
     * plus one.
     */
    private int nextPage = 1;


    @Override
    protected int getInflateLayout() {
        return R.layout.oa_frag_approve_list;
    }


    /**
     * After detaching, reflection sets the support library's private child fragment manager field
     * to null, so getChildFragmentManager creates a new manager if this instance is attached
     * again. A missing or inaccessible field is rethrown as a RuntimeException.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // 通过反射清空 mChildFragmentManager
        Field childFragmentManager = null;
        try {
            childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void setUpView(View view) {
        emptyView = (TextView) view.findViewById(R.id.tv_no_data);
        emptyView.setVisibility(View.GONE);
        listView = (PullListView) view.findViewById(R.id.brief_listview);
        listView.setPullListener(this);
        listView.setPullRefreshEnable(true);
        // Load-more starts off. It is switched on only after a page of 10 or more rows arrives.
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(this);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        adapter = new MarketInfoAdapter(items, getActivity());
        listView.setAdapter(adapter);
    }

    public void setCategory(int category) {
        this.category = category;
    }

    @Override
    public void onResume() {
        super.onResume();

        // An empty list triggers the first load. Otherwise the view was rebuilt around rows that
        // already exist, and setUpView has just switched load-more off, so it is switched back on
        // when there are at least 10 rows.
        if (CollectionUtils.isEmpty(items))
            loadData(1, 0);
        else if (items.size() >= 10) {
            listView.setPullLoadEnable(true);
        }
    }

    /**
     * refreshMode 0 replaces the rows with the reply and 1 appends to them. Every call asks for 10
     * rows, the same threshold the handler uses to decide whether more pages may follow.
     */
    private void loadData( int page, int refreshMode ){
        if (category == CATEGORY_ALL)
            MarketApi.loadAllBobao(page, 10, new InfoListResponseHandler( this, refreshMode ), getActivity());
        else if (category == CATEGORY_NOTICE) {
            MarketApi.loadBobaoCategory1(page, 10, new InfoListResponseHandler( this, refreshMode ), getActivity());
        } else if (category == CATEGORY_NEWS) {
            MarketApi.loadBobaoCategory3(page, 10, new InfoListResponseHandler( this, refreshMode ), getActivity());
        } else if (category == CATEGORY_ACTIVITY) {
            MarketApi.loadBobaoCategory4(page, 10, new InfoListResponseHandler( this, refreshMode ), getActivity());
        } else if (category == CATEGORY_POLICY) {
            MarketApi.loadBobaoCategory2(page, 10, new InfoListResponseHandler( this, refreshMode ), getActivity());
        }
    }

    /**
     * As an inner class, it reads and writes the enclosing fragment's items, nextPage, listView
     * and adapter directly.
     */
    class InfoListResponseHandler extends HttpResponseHandlerFragment<MarketInfoListFragment> {
        private int refreshMode = 0;

        public InfoListResponseHandler( MarketInfoListFragment control, int refreshMode ) {
            super(control);
            this.refreshMode = refreshMode;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            Logger.log("ZLOVE", "tabTag" + category);
            if (responseBody != null) {
                MarketInfo info = JsonUtils.fromJson(new String(responseBody), MarketInfo.class);
                if (info != null) {

                    // Example: the server reports page "1" with 10 rows, so nextPage becomes 2 and
                    // load-more is switched on. If page 2 then returns 4 rows, they are appended
                    // and load-more is switched off. Integer.valueOf throws if the page is not
                    // numeric.
                    nextPage = Integer.valueOf(info.getPage()) + 1;
                    ArrayList<MarketInfoItem> list_data = info.getList_data();
                    if (!CollectionUtils.isEmpty(list_data)) {
                        if (list_data.size() >= 10)
                            listView.setPullLoadEnable(true);
                        else
                            listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(false);
                    }

                    // Only a non-empty page changes items, so a refresh that returns no rows keeps
                    // the rows already shown.
                    if(!CollectionUtils.isEmpty(list_data)) {
                        if (refreshMode == 0) {
                            items.clear();
                        }
                        items.addAll(list_data);
                        adapter.notifyDataSetChanged();
                    }else {
                        listView.setPullLoadEnable(false);
                    }
                }
            }

            // Runs even when the body is null or cannot be parsed, so the "no info in this
            // section" message follows whatever items currently holds.
            if (CollectionUtils.isEmpty(items)) {
                emptyView.setText("本栏目暂无资讯");
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            super.onFailure(statusCode, headers, responseBody, error);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            listView.stopRefresh();
            listView.stopLoadMore();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ActSolviniaMarketInfoDetail.class);
        // Reads the row through the list view's own adapter, which wraps header rows if the list
        // has any, instead of indexing items directly.
        MarketInfoItem item = (MarketInfoItem) listView.getAdapter().getItem(position);
        if (item != null) {
            intent.putExtra(MarketInfoDetailFragment.EXTRA_INFO_ID, item.getId());
            intent.putExtra(MarketInfoDetailFragment.EXTRA_INFO_CATEGORY, item.getCategory());
            intent.putExtra(MarketInfoDetailFragment.EXTRA_INFO_ITEM, item);
            startActivity(intent);
        }
    }


    @Override
    public void onRefresh() {
        // Load-more stays off during a refresh. The handler switches it on again once the new
        // first page has at least 10 rows.
        listView.setPullLoadEnable(false);
        loadData( 1, 0 );
    }


    @Override
    public void onLoadMore() {
        loadData( nextPage, 1 );

    }
}
