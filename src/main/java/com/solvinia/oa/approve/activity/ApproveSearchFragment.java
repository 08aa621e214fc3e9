/*
 * Runs a keyword search over approval items and shows the results in a list that grows one page at
 * a time. The tab index from the launching activity's intent picks the request:
 * ApproveApi.listPaged for 0 and listAlternatePaged for 1, both with a page size of 10 and "desc"
 * order. doSearch clears earlier results and asks for page 1 through SearchHandler. The "more"
 * button asks for the stored next page with the same stored keyword through LoadMoreHandler. Both
 * handlers append to resultItems, the list the adapter was built on, update the next-page counter
 * for the current tab, and recompute the list height.
 */
package com.solvinia.oa.approve.activity;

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
import com.solvinia.chat.util.KeyboardUtils;
import com.solvinia.common.config.AppState;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.oa.approve.api.ApproveApi;
import com.solvinia.oa.approve.bean.ApproveItemJson;
import com.solvinia.oa.approve.bean.ApproveListItemUIBean;
import com.solvinia.oa.approve.util.ApproveListBuilder;
import com.solvinia.oa.approve.widget.ApproveListAdapter;
import com.solvinia.oa.approve.widget.ApproveSearchList;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class ApproveSearchFragment extends ControlFragment {

	private EditText searchEdit;
	private TextView cancelButton;
	private TextView moreButton;
	private ImageView clearButton;
	private LinearLayout resultContainer;
	/**
	 * A custom list widget; its height is set by ApproveListBuilder.setListViewHeight after each
	 * change.
	 */
	private ApproveSearchList resultList;

	/**
	 * Set only for tab index 0 or 1, otherwise left null; it is passed to the detail screen as
	 * "parent_title".
	 */
	private String tabTitle;
	private ApproveListAdapter adapter;
	/**
	 * Shared with the adapter: the handlers add to this list and then refresh the adapter, and
	 * item clicks read it by position.
	 */
	private ArrayList<ApproveListItemUIBean> resultItems;
	/**
	 * Shown again for each new search and dismissed in SearchHandler.onFinish; LoadMoreHandler
	 * does not use it.
	 */
	private Dialog loadingDialog;

	/**
	 * 0 selects listPaged and 1 selects listAlternatePaged; other values send no request.
	 */
	private int tabIndex;
	// 关键字
	private String keyword;
	// 下一页
	private int nextPageApprove = 1;
	/**
	 * Page counters per tab. Each holds the pager's currentPage + 1 from the last response, so a
	 * response with currentPage 2 makes the next "more" request ask for page 3.
	 */
	private int nextPageApply = 1;

	// 构造方法
	public ApproveSearchFragment() {
		// Defaults that stay in place when the launching intent has no tab extra.
		tabIndex = 0;
		keyword = "";
		resultItems = new ArrayList<ApproveListItemUIBean>();
	}

	@Override
	protected int getInflateLayout() {
		return R.layout.oa_frag_apply_search;
	}

	@Override
	protected void setUpView(View view) {
		// Reads the subtab chosen on the previous screen, with 0 if the extra is absent.
		if (getActivity().getIntent() != null) {
			// 获取标签页标记
			tabIndex = getActivity().getIntent().getIntExtra(ApproveMainFragment.TAB_TAG_EXTRA, 0);
		}
		if (tabIndex == 0) {
			tabTitle = "审批中";
		} else if (tabIndex == 1) {
			tabTitle = "已结束";
		}

		moreButton = (TextView) view.findViewById(R.id.tv_abstract_more);
		searchEdit = (EditText) view.findViewById(R.id.search_edittext);
		cancelButton = (TextView) view.findViewById(R.id.tv_search_cancel);
		clearButton = (ImageView) view.findViewById(R.id.key_del_imageView);
		resultContainer = (LinearLayout) view.findViewById(R.id.ll_abstract_out_container);
		resultList = (ApproveSearchList) view.findViewById(R.id.lv_abstract);

		// Results and "more" stay hidden until a response with at least one item arrives.
		this.resultContainer.setVisibility(View.GONE);
		this.moreButton.setVisibility(View.GONE);

		this.loadingDialog = LoadingDialog.show(getActivity(), "正在搜索...");

		// 弹起软键盘
		final Timer keyboardTimer = new Timer();
		keyboardTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Cancelling inside the task ends the timer once this single run finishes, so its
				// background thread does not linger.
				keyboardTimer.cancel();
				// Fires on the Timer's own background thread 998 ms after setUpView and hands the
				// keyboard to the UI thread; once the screen has been left no keyboard is shown.
				searchEdit.post(new Runnable() {
					public void run() {
						if (getActivity() != null) {
							KeyboardUtils.showKeyboard(getActivity(), searchEdit);
						}
					}
				});
			}
		}, 998);

		// 设置搜索事件
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean actionResult = false;

				// Only the keyboard's search action starts a query; other editor actions return
				// false so the default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					ToastUtils.hideKeyboard(getActivity());

					ApproveSearchFragment.this.doSearch(searchEdit.getText().toString().trim());
					actionResult = true;
				}

				return actionResult;
			}
		});

		// 设置清除事件
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable text) {
				// The clear icon is shown only while the field has text.
				if (text.toString().length() == 0) {
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		});

		// 注册取消按钮事件
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// 注册清除按钮事件
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApproveSearchFragment.this.searchEdit.setText("");
			}
		});

		// 注册“更多”按钮事件
		this.moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reuses the keyword from the last doSearch rather than the current field text, so
				// changing the text without searching again doesn't change the query for more
				// pages.
				if (tabIndex == 0) {
					ApproveApi.listPaged(ApproveSearchFragment.this.nextPageApprove,
							10,
							AppState.selectedCorpId,
							"desc",
							"",
							"",
							ApproveSearchFragment.this.keyword,
							"",
							"1",
							"",
							"",
							new LoadMoreHandler(ApproveSearchFragment.this),
							ApproveSearchFragment.this.getActivity());
				} else if (tabIndex == 1) {
					ApproveApi.listAlternatePaged(ApproveSearchFragment.this.nextPageApply,
							10,
							AppState.selectedCorpId,
							"desc",
							"",
							"",
							ApproveSearchFragment.this.keyword,
							"",
							"1",
							"",
							"",
							new LoadMoreHandler(ApproveSearchFragment.this),
							ApproveSearchFragment.this.getActivity());
				}

			}
		});

		// 设置结果列表查看事件
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 获取列表项对应的审批事项
				ApproveListItemUIBean item = (ApproveListItemUIBean) ApproveSearchFragment.this.resultItems.get(position);
				// 打开审批详情
				Intent intent = new Intent(ApproveSearchFragment.this.getActivity(), Approve_Detail_Activity.class);
				// 传递明细数据
				intent.putExtra("item", item);
				// 传递标签页标签
				intent.putExtra("parent_title", ApproveSearchFragment.this.tabTitle);
				// 启动
				startActivityForResult(intent, 0);
			}
		});
	}

	// 执行搜索
	private void doSearch(String keyword) {
		// Blank or whitespace-only input only shows a toast: no request is sent and earlier
		// results stay on screen.
		if (TextUtils.isEmpty(keyword.trim())) {
			ApproveSearchFragment.this.showShortToast("搜索内容不能为空!");
		} else {
			// Stored so the "more" button queries with the same keyword.
			ApproveSearchFragment.this.keyword = keyword;

			if (this.loadingDialog != null)
				this.loadingDialog.show();

			// 隐藏结果列表区
			this.resultContainer.setVisibility(View.GONE);
			// 清空结果列表
			if (!CollectionUtils.isEmpty(this.resultItems)) {
				this.resultItems.clear();
			}
			// 隐藏“更多“按钮
			this.moreButton.setVisibility(View.GONE);

			// 执行数据查询
			if (tabIndex == 0) {
				// Always page 1 with 10 items. The other fixed arguments ("desc", the empty
				// strings, "1") are identical in every request this screen makes.
				ApproveApi.listPaged(1,
						10,
						AppState.selectedCorpId,
						"desc",
						"",
						"",
						keyword,
						"",
						"1",
						"",
						"",
						new SearchHandler(ApproveSearchFragment.this),
						getActivity());
			} else if (tabIndex == 1) {
				ApproveApi.listAlternatePaged(1,
						10,
						AppState.selectedCorpId,
						"desc",
						"",
						"",
						keyword,
						"",
						"1",
						"",
						"",
						new SearchHandler(ApproveSearchFragment.this),
						getActivity());
			}
		}
	}

	/**
	 * 
	 * @ClassName: SearchHandler
	 * @Description: 审批搜索
	 */
	class SearchHandler extends HttpResponseHandlerFragment<ApproveSearchFragment> {

		public SearchHandler(ApproveSearchFragment f) {
			super(f);
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);

			// A null body, a body that doesn't parse, and an empty item list all end the same way:
			// a "no results" toast and a hidden "more" button.
			if (responseBody == null) {
				// 如果没有查询到相关结果，提示“没有相关结果”的提示信息
				ApproveSearchFragment.this.showShortToast(R.string.oa_approve_search_no_result);
				// 隐藏“更多“按钮
				ApproveSearchFragment.this.moreButton.setVisibility(View.GONE);
			} else {
				// 返回值解析
				ApproveItemJson json = JsonUtils.fromJson(new String(responseBody), ApproveItemJson.class);
				if (json == null) {
					// 如果没有查询到相关结果，提示“没有相关结果”的提示信息
					ApproveSearchFragment.this.showShortToast(R.string.oa_approve_search_no_result);
					// 隐藏“更多“按钮
					ApproveSearchFragment.this.moreButton.setVisibility(View.GONE);
				} else {
					// The next-page counter is updated only when the response carries a pager. The
					// "more" check uses the counters from before this update.
					if (json.getPager() != null) {
						// 显示“更多”按钮
						if (ApproveSearchFragment.this.nextPageApprove < json.getPager().getTotalPages() || ApproveSearchFragment.this.nextPageApply < json.getPager().getTotalPages()) {
							ApproveSearchFragment.this.moreButton.setVisibility(View.VISIBLE);
						}

						// 设置下一页索引
						if (tabIndex == 0) {
							ApproveSearchFragment.this.nextPageApprove = json.getPager().getCurrentPage() + 1;
						} else if (tabIndex == 1) {
							ApproveSearchFragment.this.nextPageApply = json.getPager().getCurrentPage() + 1;
						}
					}

					// 生成列表项
					ArrayList<ApproveListItemUIBean> itemUIBeans = ApproveListBuilder.buildApproveList(json, getFragment().getActivity());

					// The toast here only reports the empty result; the results area is not hidden
					// again at this point.
					if (CollectionUtils.isEmpty(itemUIBeans)) {
						// 如果没有查询到相关结果，提示“没有相关结果”的提示信息
						ApproveSearchFragment.this.showShortToast(R.string.oa_approve_search_no_result);
						// 隐藏“更多“按钮
						ApproveSearchFragment.this.moreButton.setVisibility(View.GONE);
					}

					// 更新结果显示
					if (!CollectionUtils.isEmpty(itemUIBeans)) {
						// 显示结果显示区域
						ApproveSearchFragment.this.resultContainer.setVisibility(View.VISIBLE);

						// 向 resultItems 中追加 itemUIBeans 的项目
						ApproveSearchFragment.this.resultItems.addAll(itemUIBeans);
						// The adapter is created on the first non-empty result and kept; after
						// that it is refreshed in place with the same resultItems list.
						if (ApproveSearchFragment.this.adapter == null) {
							ApproveSearchFragment.this.adapter = new ApproveListAdapter(ApproveSearchFragment.this.resultItems, ApproveSearchFragment.this.getActivity());
							ApproveSearchFragment.this.resultList.setAdapter(ApproveSearchFragment.this.adapter);
						} else {
							ApproveSearchFragment.this.adapter.setItems(ApproveSearchFragment.this.resultItems);
							ApproveSearchFragment.this.adapter.notifyDataSetChanged();
						}
						// 设置列表项显示区域的高度
						ApproveListBuilder.setListViewHeight(ApproveSearchFragment.this.resultList);
					}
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

			// Dismissed only if still showing, since onFinish follows both success and failure.
			if (ApproveSearchFragment.this.loadingDialog != null && ApproveSearchFragment.this.loadingDialog.isShowing())
				ApproveSearchFragment.this.loadingDialog.dismiss();
		}
	}

	/**
	 * 
	 * @ClassName: LoadMoreHandler
	 * @Description: 加载更多搜索结果
	 */
	class LoadMoreHandler extends HttpResponseHandlerFragment<ApproveSearchFragment> {

		public LoadMoreHandler(ApproveSearchFragment f) {
			super(f);
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);

			if (responseBody == null) {
				// 如果没有查询到相关结果，提示“没有相关结果”的提示信息
				ApproveSearchFragment.this.showShortToast(R.string.oa_approve_search_no_result);
				// 隐藏“更多“按钮
				ApproveSearchFragment.this.moreButton.setVisibility(View.GONE);
			} else {
				// 返回值解析
				ApproveItemJson json = JsonUtils.fromJson(new String(responseBody), ApproveItemJson.class);
				if (json == null) {
					// 如果没有查询到相关结果，提示“没有相关结果”的提示信息
					ApproveSearchFragment.this.showShortToast(R.string.oa_approve_search_no_result);
					// 隐藏“更多“按钮
					ApproveSearchFragment.this.moreButton.setVisibility(View.GONE);
				} else {
					// 生成列表项
					ArrayList<ApproveListItemUIBean> itemUIBeans = ApproveListBuilder.buildApproveList(json, getFragment().getActivity());

					// An empty page shows the toast and hides "more", but the earlier results stay
					// on screen.
					if (CollectionUtils.isEmpty(itemUIBeans)) {
						// 如果没有查询到相关结果，提示“没有相关结果”的提示信息
						ApproveSearchFragment.this.showShortToast(R.string.oa_approve_search_no_result);
						// 隐藏“更多“按钮
						ApproveSearchFragment.this.moreButton.setVisibility(View.GONE);
					}

					// Without a pager, more pages can't be known, so "more" is hidden and the page
					// counters stay unchanged.
					if (json.getPager() == null) {
						// 隐藏“更多”按钮
						ApproveSearchFragment.this.moreButton.setVisibility(View.GONE);
					} else {
						// 显示“更多”按钮
						if (!CollectionUtils.isEmpty(itemUIBeans) && json.getPager().getCurrentPage() < json.getPager().getTotalPages()) {
							ApproveSearchFragment.this.moreButton.setVisibility(View.VISIBLE);
						} else {
							ApproveSearchFragment.this.moreButton.setVisibility(View.GONE);
						}

						// 存储下一页信息
						if (tabIndex == 0) {
							ApproveSearchFragment.this.nextPageApprove = json.getPager().getCurrentPage() + 1;
						} else if (tabIndex == 1) {
							ApproveSearchFragment.this.nextPageApply = json.getPager().getCurrentPage() + 1;
						}
					}

					if (!CollectionUtils.isEmpty(itemUIBeans)) {
						if (!CollectionUtils.isEmpty(itemUIBeans)) {
							// 显示结果列表区
							ApproveSearchFragment.this.resultContainer.setVisibility(View.VISIBLE);

							// New items are appended, not replaced, so the list grows page by page
							// until the next doSearch clears it.
							ApproveSearchFragment.this.resultItems.addAll(itemUIBeans);
							if (ApproveSearchFragment.this.adapter == null) {
								ApproveSearchFragment.this.adapter = new ApproveListAdapter(ApproveSearchFragment.this.resultItems, ApproveSearchFragment.this.getActivity());

								ApproveSearchFragment.this.resultList.setAdapter(ApproveSearchFragment.this.adapter);
							} else {
								ApproveSearchFragment.this.adapter.setItems(ApproveSearchFragment.this.resultItems);
								ApproveSearchFragment.this.adapter.notifyDataSetChanged();
							}

							// 动态设置自定义列表控件的高度
							ApproveListBuilder.setListViewHeight(ApproveSearchFragment.this.resultList);
						}
					}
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
}
