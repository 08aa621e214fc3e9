/*
 * Shows a pull-to-refresh list of news items for the current corp. A refresh requests the list and
 * replaces the adapter's items; load-more sends the id of the last shown item and appends the
 * reply. The shared response handler stores the returned Pager and enables load-more only while
 * the current page is below the total. It puts a NotificationFragment in the container when the
 * reply is null or empty, and tapping that calls onRetry, which refreshes again.
 */
package com.solvinia.oa.institution.fragment;

import android.view.View;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.common.config.AppState;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.solvinia.oa.approve.bean.Pager;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.solvinia.oa.institution.adapter.NewsListAdapter;
import com.solvinia.oa.institution.bean.InstitutionNewsItem;
import com.solvinia.oa.institution.bean.InstitutionNewsListWrapper;
import com.solvinia.oa.institution.request.EventRequest;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * @ClassName: NewsListFragment.java
 * @Description: 资讯列表
 */
public class NewsListFragment extends ControlFragment implements PullListView.PullListListener , NotificationFragment.OnRetryListener {

    private PullListView listView;

    private NewsListAdapter newsAdapter;

    // 分页器
    private Pager pager;

    /**
     * The notification child placed in the container, replaced on each null or empty reply.
     */
    private NotificationFragment childFragment;

    @Override
    protected int getInflateLayout() {
        return R.layout.oa_frag_institution_newslist;
    }

    @Override
    protected void setUpView(View rootView) {
        setBackButton(rootView.findViewById(R.id.id_back));
        
        TextView tvTitle = ((TextView) rootView.findViewById(R.id.id_title));
        tvTitle.setText("资讯");
        listView = (PullListView) rootView.findViewById(R.id.listview);
        List<InstitutionNewsItem> listItems = new ArrayList<InstitutionNewsItem>();
        newsAdapter = new NewsListAdapter(listItems, getActivity());
        listView.setAdapter(newsAdapter);
        listView.setPullListListener(this);
        // Load-more stays off until a reply's pager shows further pages; onRefresh then starts the
        // first request right away.
        listView.setLoadMoreEnabled(false);// 禁止上拉加载更多
        onRefresh();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the pager rule when the screen resumes. The pager is null until the first
        // successful reply, and then the flag set earlier stands.
        if (pager != null) {
            if (pager.getCurrentPage() < pager.getTotalPages()) {
                listView.setLoadMoreEnabled(true);// 允许上拉加载更多
            } else {
                listView.setLoadMoreEnabled(false);// 禁止上拉加载更多
            }
        }
    }

    /**
     * <p>
     * [刷新]
     * 
     * @see com.solvinia.common.wediget.pulllistview.PullListView.PullListListener#onRefresh()
     */
    @Override
    public void onRefresh() {
        EventRequest.requestInfos(String.valueOf(AppState.currentCorp.getCorpId()), getActivity(),
                new NewsListResponseHandler(this, NewsListResponseHandler.REFRESH));
    }

    /**
     * <p>
     * [加载更多]
     * 
     * @see com.solvinia.common.wediget.pulllistview.PullListView.PullListListener#onLoadMore()
     */
    @Override
    public void onLoadMore() {
        // Uses the last item's id as the cursor, so with 20 items the id at index 19 is sent. With
        // an empty list there is nothing to page from, so the spinner is just stopped.
        if (newsAdapter.getCount() > 0) {
            String id = newsAdapter.getItem(newsAdapter.getCount() - 1).getId();
            EventRequest.requestInfosFiltered(String.valueOf(AppState.currentCorp.getCorpId()), id, getActivity(),
                    new NewsListResponseHandler(this, NewsListResponseHandler.LOAD_MORE));
        } else {
            listView.stopLoadMore();
        }
    }
    
    @Override
    public void onRetry() {
        onRefresh();
    }

    /**
     * One class serves both request kinds, and requestType decides whether the reply replaces or
     * extends the list.
     */
    private static class NewsListResponseHandler extends HttpResponseHandlerFragment<NewsListFragment> {

        public static final int REFRESH = 1;
        public static final int LOAD_MORE = 2;
        private int requestType;

        public NewsListResponseHandler(NewsListFragment target, int requestType) {
            super(target);
            this.requestType = requestType;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            // Json转换为对象
            InstitutionNewsListWrapper newsWrapper = JsonUtils.fromJson(new String(responseBody),
                    InstitutionNewsListWrapper.class);
            
            // Removes any notification already in the container before handling the reply, so a
            // non-empty success leaves the list visible. commitAllowingStateLoss lets this run
            // even after the fragment's state was saved.
            if(getFragment().getChildFragmentManager().findFragmentById(R.id.container)!= null) {
        		getFragment().getChildFragmentManager().beginTransaction().remove(getFragment().getChildFragmentManager().findFragmentById(R.id.container)).commitAllowingStateLoss();
        	}
            
            if(newsWrapper == null) {
            	getFragment().childFragment = new NotificationFragment(NotificationFragment.TYPE_NO_DATA, getFragment());
	            getFragment().getChildFragmentManager().beginTransaction().replace(R.id.container, getFragment().childFragment).commitAllowingStateLoss();
            } else {
	            // Only result "1" updates the pager and items; any other result shows a toast and
	            // leaves the list unchanged.
	            if (newsWrapper.getResult().equals("1")) {
	                getFragment().pager = newsWrapper.getPager();
	                // For example, page 1 of 3 enables load-more, while page 3 of 3 disables it.
	                if (getFragment().pager.getCurrentPage() < getFragment().pager.getTotalPages()) {
	                    getFragment().listView.setLoadMoreEnabled(true);// 允许上拉加载更多
	                } else {
	                    getFragment().listView.setLoadMoreEnabled(false);// 禁止上拉加载更多
	                }
	                if(newsWrapper.getExtendObject() == null) {
	                	getFragment().childFragment = new NotificationFragment(NotificationFragment.TYPE_NO_DATA, getFragment());
	                	getFragment().getChildFragmentManager().beginTransaction().replace(R.id.container, getFragment().childFragment).commitAllowingStateLoss();
	                } else {
	                	// An empty page shows the no-data notification but still falls through, so
	                	// the empty list is passed to setItems or addItems.
	                	if(newsWrapper.getExtendObject().size() <= 0) {
	                		getFragment().childFragment = new NotificationFragment(NotificationFragment.TYPE_NO_DATA, getFragment());
			                getFragment().getChildFragmentManager().beginTransaction().replace(R.id.container, getFragment().childFragment).commitAllowingStateLoss();
	                	}
	                	if (requestType == REFRESH) {
	                		getFragment().newsAdapter.setItems(newsWrapper.getExtendObject());
		                } else if (requestType == LOAD_MORE) {
		                	getFragment().newsAdapter.addItems(newsWrapper.getExtendObject());
		                }
	                }
	            } else {
	                ToastUtils.showToast("请求失败");
	            }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Only delegates to the base handler; no notification or toast is added here.
            super.onFailure(statusCode, headers, responseBody, error);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Stops both indicators, whichever request type this handler served.
            getFragment().listView.stopRefresh();// 下拉刷新完成
            getFragment().listView.stopLoadMore();
        }
    }
}
