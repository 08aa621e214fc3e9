/*
 * Shows the current corporation's privilege services in a pull-to-refresh list, with load-more
 * paging, a category filter popup and a button that opens a search screen. setUpView sends one
 * category request, which TypeListHandler turns into typeList, and one list refresh. Each
 * ServiceListHandler carries a request type that decides whether the adapter's items are replaced,
 * appended or shown as a category result. The same handler also stores the pager, which turns
 * load-more on or off, and shows a no-data notice in the child container. typeId and keyword are
 * read by every list request, and the filter popup opens only after typeList has been filled.
 */
package com.solvinia.oa.institution.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.chat.ui.adapter.PrivilegeServiceAdapter;
import com.solvinia.chat.ui.adapter.PrivilegeServiceTypeAdapter;
import com.solvinia.common.config.AppState;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.solvinia.oa.common.widget.PopupWindows;
import com.solvinia.oa.institution.MxxBlurView;
import com.solvinia.oa.institution.activity.ActSolviniaServiceSearch;
import com.solvinia.oa.institution.bean.PrivilegeServiceExtendObj;
import com.solvinia.oa.institution.bean.PrivilegeServiceListTypeExtendObj;
import com.solvinia.oa.institution.bean.PrivilegeServiceListTypeResponse;
import com.solvinia.oa.institution.bean.PrivilegeServicePager;
import com.solvinia.oa.institution.bean.PrivilegeServiceResponse;
import com.solvinia.oa.institution.request.ServiceRequest;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PrivilegeServiceFragment extends ControlFragment implements
		View.OnClickListener, PullListView.PullListListener,
		NotificationFragment.OnRetryListener {
	private Button optionButton = null;
	private ImageView searchButton = null;
	private RelativeLayout topLayout = null;
	private PullListView listView = null;
	private PopupWindow filterPopup = null;
	private PrivilegeServiceTypeAdapter typeAdapter;
	private List<PrivilegeServiceListTypeExtendObj> typeList;
	private List<PrivilegeServiceExtendObj> serviceList;
	private PrivilegeServicePager pager;
	private PrivilegeServiceAdapter serviceAdapter;
	public NotificationFragment statusFragment;
    private MxxBlurView blurView;
    private TextView typeLabel;
	/**
	 * keyword and typeId are empty when no filter applies; in this class keyword is only ever
	 * reset to empty.
	 */
	private String keyword = "";
	private String typeId = "";
    /**
     * True while a no-data notice is showing; it is passed to the popup factory when the filter
     * opens.
     */
    private boolean emptyShown;

	@Override
	protected int getInflateLayout() {
		return R.layout.oa_frag_privilege_service;
	}

	@Override
	protected void setUpView(View aParentView) {
		setBackButton(aParentView.findViewById(R.id.id_back));
		optionButton = (Button) aParentView.findViewById(R.id.btn_option);
		searchButton = (ImageView) aParentView
				.findViewById(R.id.btn_service_search);
		topLayout = (RelativeLayout) aParentView
				.findViewById(R.id.rl_top);
		listView = (PullListView) aParentView
				.findViewById(R.id.lv_service_show);
        typeLabel = (TextView) aParentView.findViewById(R.id.tv_type);
        blurView = (MxxBlurView) aParentView.findViewById(R.id.blur);

		optionButton.setOnClickListener(this);
		serviceAdapter = new PrivilegeServiceAdapter(
				new ArrayList<PrivilegeServiceExtendObj>(), getActivity());
		listView.setAdapter(serviceAdapter);
		listView.setPullListListener(this);
		// Load-more stays off until a response's pager reports further pages.
		listView.setPullLoadEnable(false);

		// 第一次请求获取服务分类列表
		ServiceRequest.requestServiceList(getActivity(),
				new TypeListHandler(this), AppState.currentCorp.getCorpId(), 10,
				"id", "1", "asc");

		// 第二次进行刷新列表：
		onRefresh();
        searchButton.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Recomputes load-more from the last pager: page 2 of 5 enables it, and page 5 of 5
		// disables it. A null pager, meaning no successful response yet, leaves the setting as it
		// is.
		if (pager != null) {
			if (pager.getCurrentPage() < pager.getTotalPages()) {
				listView.setPullLoadEnable(true);
			} else {
				listView.setPullLoadEnable(false);
			}
		}

	}

	private static class ServiceListHandler extends
			HttpResponseHandlerFragment<PrivilegeServiceFragment> {
		/**
		 * These constants pick the adapter call made on success: 1 replaces items, 2 appends them
		 * and 4 shows a category result.
		 */
		public static final int TYPE_REFRESH = 1;
		public static final int TYPE_LOAD_MORE = 2;
		public static final int TYPE_FILTER = 4;

		int requestType;

		public ServiceListHandler(PrivilegeServiceFragment context,
				int requestType) {
			super(context);
			this.requestType = requestType;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			String result = new String(responseBody);
            // The container is emptied first, so every response starts without a leftover notice.
            if(getFragment().getChildFragmentManager().findFragmentById(R.id.container) != null) {
                getFragment().getChildFragmentManager().beginTransaction().remove(getFragment().getChildFragmentManager().findFragmentById(R.id.container)).commitAllowingStateLoss();
            }

			PrivilegeServiceResponse packet = JsonUtils.fromJson(result, PrivilegeServiceResponse.class);
			// An unparseable body shows the no-data notice, and the adapter, the pager and
			// hasLoaded are left untouched.
			if (packet == null) {
                getFragment().emptyShown = true;
                getFragment().statusFragment = new NotificationFragment(NotificationFragment.TYPE_NO_DATA, getFragment());
                getFragment().getChildFragmentManager().beginTransaction().replace(R.id.container, getFragment().statusFragment).commitAllowingStateLoss();
			} else {
                getFragment().emptyShown = false;
				// Any result other than "1" shows a toast but still falls through, so the adapter
				// is fed that response's list below.
				if (packet.getResult().equals("1")) {// 请求成功！
					getFragment().pager = packet.getPager();
					if (getFragment().pager.getCurrentPage() < getFragment().pager
							.getTotalPages()) {
						getFragment().listView.setPullLoadEnable(true);
					} else {
						getFragment().listView.setPullLoadEnable(false);
					}

					// A null list shows the notice, passes null to the matching adapter call and
					// returns early, which skips the blur and hasLoaded.
					if (packet.getExtendObject() == null) {
                        getFragment().statusFragment = new NotificationFragment(NotificationFragment.TYPE_NO_DATA, getFragment());
						getFragment().getChildFragmentManager().beginTransaction().replace(R.id.container, getFragment().statusFragment).commitAllowingStateLoss();
                        getFragment().emptyShown = true;

						if (requestType == TYPE_REFRESH) {
							getFragment().serviceAdapter.setItems(null);
						} else if (requestType == TYPE_LOAD_MORE) {
							getFragment().serviceAdapter.addItems(null);
						} else if (requestType == TYPE_FILTER) {
							getFragment().serviceAdapter.showCategoryResult(null);
						}

						return;
					} else {
						// An empty list shows the notice but does not return, so the adapter still
						// receives the empty list.
						if (packet.getExtendObject().size() <= 0) {
                            getFragment().statusFragment = new NotificationFragment(NotificationFragment.TYPE_NO_DATA, getFragment());
                            getFragment().getChildFragmentManager().beginTransaction().replace(R.id.container, getFragment().statusFragment).commitAllowingStateLoss();
                            getFragment().emptyShown = true;
						}
					}
				} else {
					ToastUtils.showToast("请求失败");
				}

				getFragment().serviceList = packet.getExtendObject();
				if (requestType == TYPE_REFRESH) {
					getFragment().serviceAdapter.setItems(getFragment().serviceList);
				} else if (requestType == TYPE_LOAD_MORE) {
					getFragment().serviceAdapter.addItems(getFragment().serviceList);
				} else if (requestType == TYPE_FILTER) {
					getFragment().serviceAdapter.showCategoryResult(getFragment().serviceList);
				}

                // The blur view is shown and refreshed only the first time a parsed response gets
                // this far; hasLoaded then stays true.
                if(!getFragment().hasLoaded) {
                    getFragment().blurView.setVisibility(View.VISIBLE);
                    getFragment().blurView.refresh();
                }
                getFragment().hasLoaded = true;
			}

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// onFinish stops both the refresh and the load-more indicators, whichever of the two
			// started this request.
			getFragment().finishLoading();
		}
	}

	public void finishLoading() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/**
	 * Builds typeList from a synthetic first entry with id 0, followed by the server's categories.
	 * If parsing fails the list still holds that entry, so the filter can open with only that
	 * choice. Position 0 in the popup is this entry.
	 */
	private static class TypeListHandler extends
			HttpResponseHandlerFragment<PrivilegeServiceFragment> {
		public TypeListHandler(PrivilegeServiceFragment context) {
			super(context);
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			PrivilegeServiceListTypeExtendObj typeObj = new PrivilegeServiceListTypeExtendObj();
			typeObj.setCreateTime(0l);
			typeObj.setId(0);
			typeObj.setImageUrl("");
			typeObj.setName("全部");
			getFragment().typeList = new ArrayList<PrivilegeServiceListTypeExtendObj>();
			getFragment().typeList.add(typeObj);
			String result = new String(responseBody);
			PrivilegeServiceListTypeResponse packet = JsonUtils.fromJson(result,
					PrivilegeServiceListTypeResponse.class);
			if (packet != null) {
				if (!CollectionUtils.isEmpty(packet.getExtendObject())) {
					getFragment().typeList.addAll(packet.getExtendObject());
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}

	/**
	 * 执行刷新操作！
	 */
	@Override
	public void onRefresh() {
		// A refresh asks for 10 items ordered by id descending, using the current typeId and
		// keyword and an empty page argument.
		ServiceRequest.requestServiceItems(getActivity(),
				new ServiceListHandler(this, ServiceListHandler.TYPE_REFRESH),
				AppState.currentCorp.getCorpId(), typeId, keyword, 10, "id",
				"", "desc");
	}

	/**
	 * 执行加载更多操作！
	 */
	@Override
	public void onLoadMore() {
		// Load-more sends the id of the last item in the adapter as the page argument: a last id
		// of 37 is sent as "37". An empty adapter just stops the indicator.
		if (serviceAdapter.getCount() > 0) {
			int pageNo = serviceAdapter.getItems().get(
					serviceAdapter.getCount() - 1).getId();
			ServiceRequest.requestServiceItems(getActivity(),
					new ServiceListHandler(this,
							ServiceListHandler.TYPE_LOAD_MORE),
					AppState.currentCorp.getCorpId(), typeId, keyword, 10,
					"id", pageNo + "", "desc");
		} else {
			listView.stopLoadMore();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_option: {
            // The blur is shown before the popup, and the dismiss listener set in showTypeFilter
            // hides it again.
            blurView.setVisibility(View.VISIBLE);
            blurView.refresh();
			showTypeFilter();
			break;
		}
        case R.id.btn_service_search: {
            Intent intent = new Intent(getActivity(), ActSolviniaServiceSearch.class);
            // The search screen receives the current typeId as "serviceId", which is empty when no
            // category is chosen.
            intent.putExtra("serviceId", typeId);
            startActivity(intent);
            break;

        }
		default:
			break;
		}
	}

	/**
	 * Builds a new adapter and popup on each call, and does nothing while typeList is null or
	 * empty.
	 */
	private void showTypeFilter() {
		if (!CollectionUtils.isEmpty(typeList)) {
			typeAdapter = new PrivilegeServiceTypeAdapter(getActivity(),
					typeList);
			filterPopup = PopupWindows.createServiceGridPopup(getActivity(),
					typeAdapter, new TypeItemClickListener(), emptyShown);
			filterPopup.showAsDropDown(topLayout);
            filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    blurView.setVisibility(View.GONE);
                }
            });
		}
	}

	/**
	 * Position 0 clears both filters and refreshes. Any other position sets typeId from that entry
	 * and sends a filter request: position 2 with id 15 gives typeId "15" and shows that entry's
	 * name in brackets on the label.
	 */
	class TypeItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!CollectionUtils.isEmpty(typeList)) {
				if (position == 0) {
					keyword = "";
					typeId = "";
					onRefresh();
                    typeLabel.setVisibility(View.GONE);
				} else {
					typeId = typeList.get(position).getId() + "";
					ServiceRequest.requestServiceItems(getActivity(),
							new ServiceListHandler(PrivilegeServiceFragment.this,
									ServiceListHandler.TYPE_FILTER), AppState.currentCorp.getCorpId(),
							typeId, keyword, 10, "id", "", "desc");
                    typeLabel.setVisibility(View.VISIBLE);
                    typeLabel.setText("(" + typeList.get(position).getName() + ")");
				}
				// The popup is dismissed after any choice, and its dismiss listener then hides the
				// blur.
				if (filterPopup != null) {
					if (filterPopup.isShowing()) {
						filterPopup.dismiss();
					}
				}
			}
		}
	}

    /**
     * Written by ServiceListHandler, so that the blur is triggered only on the first loaded
     * response.
     */
    boolean hasLoaded = false;

    @Override
    public void onRetry() {
        // Retrying from the no-data notice re-runs the refresh with the current typeId and
        // keyword.
        onRefresh();
    }
}
