/*
 * Lists the services the current user has booked, ten per page, with pull-to-refresh and
 * load-more. onResume loads only when the list is empty. onRefresh and onLoadMore set page and
 * loadMode before requestServices shows a progress dialog and calls MarketApi.loadMyIndex.
 * MyServiceResponseHandler uses loadMode to replace or append rows in services, the list the
 * adapter shows. It rolls page back when a load-more fails, and in onFinish it switches between
 * the empty view and the list and updates load-more.
 */
package com.solvinia.market.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.android.app.UserSession;
import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.solvinia.market.adapter.MarketMyServiceAdapter;
import com.solvinia.market.api.MarketApi;
import com.solvinia.market.bean.MarketGetMyServiceRes;
import com.solvinia.market.bean.MarketMyServiceBean;
import com.solvinia.market.bean.MarketProductInfoItem;
import com.solvinia.market.bean.MarketProductListItem;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 我预约的服务
 */
public class MyServiceFragment extends ControlFragment implements View.OnClickListener, PullListView.PullListListener {

	private TextView titleView;
    private ImageView backButton;
	private PullListView listView;
	private TextView emptyView;
	private MarketMyServiceAdapter adapter;

	/**
	 * Shared by the adapter and the response handler; new rows appear by adding to this list and
	 * then calling notifyDataSetChanged.
	 */
	private List<MarketMyServiceBean> services = new ArrayList<MarketMyServiceBean>();
	private int page = 1;
	private int pageSize = 10;
	private int MODE_REFRESH = 1;
	private int MODE_LOAD_MORE = 2;
	/**
	 * Set by onRefresh and onLoadMore before each request and read by the handler when the reply
	 * arrives, so it always describes the most recent request.
	 */
	private int loadMode = MODE_REFRESH;

	@Override
	protected int getInflateLayout() {
		return R.layout.market_personal_center;
	}

	@Override
	protected void setUpView(View root) {

        backButton = (ImageView) root.findViewById(R.id.id_back);
        setBackButton(backButton);
        titleView = (TextView) root.findViewById(R.id.id_title);
        titleView.setText("我预约的服务");

		listView = (PullListView) root.findViewById(R.id.lv_my_service);
		emptyView = (TextView) root.findViewById(R.id.tv_no_data);
		emptyView.setVisibility(View.GONE);

		listView.setPullListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);

		adapter = new MarketMyServiceAdapter(services, getActivity());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// 位置需减去列表头部
				if( getActivity() != null && services.get(position - 1) != null ){
					// The detail screen receives the category, goods and shop ids as extras, plus
					// a product item that carries only the service name and thumbnail.
					MarketMyServiceBean itemBean = adapter.getItem(position - 1);
					Intent intent = new Intent(getActivity(), ActSolviniaProductDetail.class);
					intent.putExtra("_product_cat_id", itemBean.getCatid());
					intent.putExtra("_product_goods_id", itemBean.getGoods_id() );
					intent.putExtra("_product_shop_id", itemBean.getShopid());

					MarketProductListItem item = new MarketProductListItem();
					MarketProductInfoItem info = new MarketProductInfoItem();
					info.setSpname(itemBean.getSpname());
					info.setThumb(itemBean.getThumb());
					item.setInfo(info);
					intent.putExtra("_market_product_list_item", item);

					getActivity().startActivity(intent);
				}


			}
		});

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onResume() {
		super.onResume();

		// Only an empty list triggers a load, so returning to the screen keeps the rows and page
		// already loaded.
		if (CollectionUtils.isEmpty(services)) {
			requestServices();
		}

	}

	@Override
	public void onRefresh() {
		page = 1;
		loadMode = MODE_REFRESH;
		// Load-more is opened again for the fresh first page, and onFinish closes it if fewer than
		// pageSize rows end up loaded.
		listView.setPullLoadEnable(true);
		requestServices();
	}

	@Override
	public void onLoadMore() {
		// page moves forward before the request. If the request fails, onFailure moves it back: a
		// failed request for page 3 restores page 2, so the next load-more asks for 3 again.
		page += 1;
		loadMode = MODE_LOAD_MORE;
		requestServices();
	}

	private void requestServices() {
		showInteractingProgressDialog("正在加载数据...");
		MarketApi.loadMyIndex(UserSession.getInstance().getUserId() + "", page,
				pageSize, new MyServiceResponseHandler(this));
	}

	// ------------------------------------------------------------------------
	// 响应事件处理
	// ------------------------------------------------------------------------
	class MyServiceResponseHandler extends HttpResponseHandlerFragment<MyServiceFragment> {

		public MyServiceResponseHandler(MyServiceFragment monitor) {
			super(monitor);
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			if (responseBody != null) {
				MarketGetMyServiceRes serviceRes = JsonUtils.fromJson(new String(responseBody),
						MarketGetMyServiceRes.class);
				if (serviceRes != null) {
					List<MarketMyServiceBean> items = serviceRes.getList_data();
					// A refresh clears the rows before the empty check, so a refresh that returns
					// nothing leaves the list empty. On load-more, an empty page only switches off
					// further loading.
					if (loadMode == MODE_REFRESH) {
						services.clear();
					}
					if (!CollectionUtils.isEmpty(items)) {
						services.addAll(items);
						adapter.notifyDataSetChanged();
					} else {
						adapter.notifyDataSetChanged();
						listView.setPullLoadEnable(false);
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			showShortToast("加载失败！");
			if (loadMode == MODE_LOAD_MORE) {
				page -= 1;
			}
			listView.stopLoadMore();
			listView.stopRefresh();
			dismissInteractingProgressDialog();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			dismissInteractingProgressDialog();
			// When no rows are loaded, the empty view takes the list's place entirely.
			if (CollectionUtils.isEmpty(services)) {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			
			// Compares the total row count, not the size of the last page. With pageSize 10, a
			// first page of 7 rows closes load-more, while 10 loaded rows leave it open.
			if ( services.size() < pageSize ) {
				listView.setPullLoadEnable(false);
			}
			
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}

}
