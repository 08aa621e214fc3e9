/*
 * Shows the paged list of approval items copied to the current user for the selected corporation,
 * with pull-to-refresh and pull-to-load-more. onResume, onRefresh and onLoadMore all go through
 * requestPage, which passes a page number and one of two long-lived CcResponseHandler instances to
 * ApproveApi.listTab2Desc. The handler's request type decides whether the rows built from a
 * response replace the adapter's rows or are appended to them. The pager from the last non-empty
 * response is kept on the fragment; it decides whether loading more is enabled and which page
 * comes next. Tapping a row opens the detail screen, and an activity result carrying the remove
 * action drops that row from the adapter.
 */
package com.solvinia.oa.approve.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.solvinia.android.util.CollectionUtils;
import com.solvinia.common.config.AppState;
import com.solvinia.common.constants.ActResultAction;
import com.solvinia.common.util.DateUtil;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.solvinia.oa.approve.api.ApproveApi;
import com.solvinia.oa.approve.bean.ApproveItemJson;
import com.solvinia.oa.approve.bean.ApproveListItemUIBean;
import com.solvinia.oa.approve.bean.Pager;
import com.solvinia.oa.approve.util.ApproveListBuilder;
import com.solvinia.oa.approve.widget.ApproveListAdapter2;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.huhoochat.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class ApproveCcFragment extends Fragment implements AdapterView.OnItemClickListener, PullListView.PullListListener {
	
	/**
	 * Sent to the detail screen as "parent_title".
	 */
	private static final String CC_TITLE = "抄送我的";
	
	private PullListView listView;
	private ApproveListAdapter2 adapter;
	/**
	 * The list the adapter is created with; onResume requests page 1 while it is empty.
	 */
	private ArrayList<ApproveListItemUIBean> items;
	private static final int REFRESH_TYPE = 1;
	private static final int LOAD_MORE_TYPE =2;
	
	/**
	 * Static nested, so it reaches the fragment's private fields only through getFragment(); the
	 * request type is fixed at construction.
	 */
	static class CcResponseHandler extends HttpResponseHandlerFragment<ApproveCcFragment> {

        private int requestType  = 0;

		public CcResponseHandler(ApproveCcFragment actualFragment, int requestType) {
			super(actualFragment);
            this.requestType = requestType;
		}

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            // A null body or unparseable JSON changes nothing here; onFinish still stops the pull
            // indicators.
            if (responseBody != null) {
                String response = new String(responseBody);
                ApproveItemJson rsp = JsonUtils.fromJson(response,  ApproveItemJson.class);

                if (rsp != null) {
                    // show the list.
                    if (rsp.getRs() == null) {
                        // With no row list, a refresh clears the adapter, while a load-more leaves
                        // the rows shown.
                        if (requestType == REFRESH_TYPE) {
                            getFragment().adapter.setItems(new ArrayList<ApproveListItemUIBean> ());
                        }
                    } else {
                        if (rsp.getRs().size() > 0) {
                            // The pager is replaced only when rows came back. Load more stays
                            // enabled while currentPage < totalPages, e.g. page 2 of 3 enables it
                            // and page 3 of 3 disables it.
                            getFragment().pager = rsp.getPager();
                            if (getFragment().pager != null ) {
                                if (getFragment().pager.getCurrentPage() >= getFragment().pager.getTotalPages()) {
                                    getFragment().listView.setPullLoadEnable(false);
                                } else {
                                    getFragment().listView.setPullLoadEnable(true);
                                }
                            } else {
                                getFragment().listView.setPullLoadEnable(false);
                            }
                            ArrayList<ApproveListItemUIBean> list = ApproveListBuilder.buildApproveList(rsp, getFragment().getActivity());
                            switch (requestType) {
                                case REFRESH_TYPE: { // reload the list.
                                    getFragment().adapter.setItems(list);
                                    // The refresh time label is updated only for a successful
                                    // refresh that returned rows.
                                    String time = DateUtil.format(System.currentTimeMillis());
                                    getFragment().listView.setRefreshTime(time);
                                    break;
                                }
                                case LOAD_MORE_TYPE: { // load more.
                                    getFragment().adapter.addItems(list);
                                    break;
                                }
                                default:
                                    break;
                            }
                        } else {
                            // An empty row list clears the adapter on refresh only; the stored
                            // pager is left unchanged.
                            if (requestType == REFRESH_TYPE) {
                                getFragment().adapter.setItems(new ArrayList<ApproveListItemUIBean> ());
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            super.onFailure(statusCode, headers, responseBody, error);
            // The toast text depends on the request type: the refresh handler reports a refresh
            // failure, the load-more handler a load failure.
            switch (this.requestType) {
                case REFRESH_TYPE:
                    ToastUtils.show("刷新失败");
                    break;
                case LOAD_MORE_TYPE:
                    ToastUtils.show("加载失败");
                    break;
                default:
                    break;
            }
        }

        @Override
		public void onFinish() {
			super.onFinish();
			// Stops both indicators whatever the request type, so a finished request never leaves
			// a spinner running.
			getFragment().listView.stopRefresh();
            getFragment().listView.stopLoadMore();
		}
		
	}
	/**
	 * Both handlers are built during field initialisation with this fragment and are reused for
	 * every request of their type.
	 */
	private ApproveCcFragment.CcResponseHandler refreshHandler = new ApproveCcFragment.CcResponseHandler(this, REFRESH_TYPE);
	private ApproveCcFragment.CcResponseHandler loadMoreHandler = new ApproveCcFragment.CcResponseHandler(this, LOAD_MORE_TYPE);
	/**
	 * Null until the first non-empty response; read by onResume and onLoadMore.
	 */
	private Pager pager;
	
	
	public static ApproveCcFragment newInstance(String title, Context context) {
		ApproveCcFragment fragment = new ApproveCcFragment();
		Bundle bundle = new Bundle();
		// The title goes into the arguments under "title"; the context parameter is not used here.
		bundle.putString("title", title);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.oa_frag_refreshable_list, null);
		this.listView = (PullListView) view.findViewById(R.id.pull_listview);
        // items and adapter outlive the view, so a rebuilt view shows the rows already loaded.
        if (this.items == null) {
            this.items = new ArrayList<ApproveListItemUIBean>();
        }
        if (this.adapter == null) {
            this.adapter = new ApproveListAdapter2(items, getActivity(), 0);
        }
		this.listView.setPullRefreshEnable(true);
		// Load more starts disabled; only a response's pager, or hasMorePages, turns it on.
		this.listView.setPullLoadEnable(false);
		this.listView.setAdapter(this.adapter);
		this.listView.setPullListListener(this);
		this.listView.setOnItemClickListener(this);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-applies the stored pager's state to the freshly created list view.
		hasMorePages(pager);
		if (CollectionUtils.isEmpty(this.items)) {
			requestPage(1, this.refreshHandler);
		}
	}
	
	private void requestPage(int page, AsyncHttpResponseHandler handler) {
		ApproveApi.listTab2Desc(page, Long.valueOf(AppState.selectedCorpId), handler, getActivity());
	}

    @Override
	public void onRefresh() {
		requestPage(1, this.refreshHandler);
	}
	
	@Override
	public void onLoadMore() {
		// setPullLoadEnable(true) is only called when a pager is stored, so the next page is its
		// current page plus one, e.g. 2 after page 1.
		requestPage(pager.getCurrentPage() + 1, this.loadMoreHandler);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position minus one maps the clicked row to its item, treating the list's first position
		// as not an item.
		ApproveListItemUIBean item = (ApproveListItemUIBean) adapter.getItems().get(position - 1);
		Intent intent = new Intent(getActivity(), Approve_Detail_Activity.class);
		intent.putExtra("item", item);
		intent.putExtra("parent_title", CC_TITLE);
		startActivity(intent);
	}


    /**
     * Returns true and enables load more only when a pager exists and its current page is below
     * its total, e.g. 1 of 4; a null pager or 4 of 4 disables it.
     */
    private boolean hasMorePages(Pager pager) {
        if (pager != null) {
            if (pager.getCurrentPage() >= pager.getTotalPages()) {
                this.listView.setPullLoadEnable(false);
                return false;
            } else {
                this.listView.setPullLoadEnable(true);
                return true;
            }
        } else {
            this.listView.setPullLoadEnable(false);
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK && data != null) {
            ApproveListItemUIBean itemUIBean = (ApproveListItemUIBean) data.getSerializableExtra("item");
            ActResultAction action = (ActResultAction) data.getSerializableExtra("action");
            // Only a result with both an item and the remove action removes a row; any other
            // result goes to the superclass.
            if (itemUIBean != null && action != null && action == ActResultAction.remove && this.adapter != null) {
                this.adapter.removeItem(itemUIBean);
                return;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
