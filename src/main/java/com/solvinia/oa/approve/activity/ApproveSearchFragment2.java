/*
 * Runs an approval search screen with two result sections, one matched by title (the abstract
 * section) and one matched by proposer, over either the pending or the handled tab. Submitting a
 * keyword clears both sections and sends one combined request; SearchResultHandler fills the first
 * page of each section and shows a "more" link where the server flags extra results. Each "more"
 * click sends a paged request that resumes from a stored cursor, and its handler appends rows to
 * that section's more-container. Opening the screen with a proposer name skips the keyboard and
 * loads the proposer section directly. Only SearchResultHandler dismisses the loading dialog.
 */
package com.solvinia.oa.approve.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import com.solvinia.common.config.ImageOptionsManager;
import com.solvinia.common.constants.ActResultAction;
import com.solvinia.common.util.BitmapUtil;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.common.util.ViewUtil;
import com.solvinia.oa.approve.api.ApproveApi;
import com.solvinia.oa.approve.bean.ApproveItemJson;
import com.solvinia.oa.approve.bean.ApproveItemMore;
import com.solvinia.oa.approve.bean.ApproveListItemUIBean;
import com.solvinia.oa.approve.bean.ApproveSeachItemJson;
import com.solvinia.oa.approve.util.ApproveListBuilder;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.huhoochat.R;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 审批搜索列表页
 */
public class ApproveSearchFragment2 extends ControlFragment {
	/**
	 * Intent extra key; a non-empty value makes the screen search that proposer at once and not
	 * raise the soft keyboard.
	 */
	public final static String PROPOSER_NAME_EXTRA = "proposer_name";
	
	private EditText searchEdit;
	private TextView cancelView;
	private ImageView clearView;
    private TextView abstractMoreView;
    private TextView proposerMoreView;
	
	/**
	 * Each section has a first-page container, a "more" container that paged results are appended
	 * to, and an outer wrapper that hides the whole section when it has no rows.
	 */
	private LinearLayout abstractContainer;
	private LinearLayout abstractMoreContainer;
	private LinearLayout proposerContainer;
	private LinearLayout proposerMoreContainer;
	
	/**
	 * Gap between the two sections; SearchResultHandler makes it visible only when both sections
	 * have rows.
	 */
	private ImageView spaceView;
	
	/**
	 * Either "待办" or "已办", chosen from tabIndex; passed to the detail screen as its parent title.
	 */
	private String tabTitle;
	/**
	 * Row last clicked; set before the detail screen returns so onActivityResult can find the view
	 * to remove.
	 */
	ApproveListItemUIBean selectedItem;

	/**
	 * Shown again on each search() and dismissed in SearchResultHandler.onFinish.
	 */
	private Dialog loadingDialog;
	
	// 0 待办，1 已办
	private int tabIndex = 0;
	/**
	 * Last submitted keyword; the "more" click handlers send this, not the current text in the
	 * edit box.
	 */
	private String keyword = "";
	private LinearLayout abstractOutContainer;
	private LinearLayout proposerOutContainer;
	
	/**
	 * Paging cursors, one per section and tab: Asc for tab 0, Desc for tab 1. Each holds the
	 * create time of the last row received and is sent with the next "more" request, starting as
	 * "".
	 */
	private String abstractAscCursor = "";
	private String proposerAscCursor = "";

	private String abstractDescCursor = "";
	private String proposerDescCursor = "";
	
	@Override
	protected int getInflateLayout() {
		return R.layout.oa_frag_approve_search;
	}

	@Override
	protected void setUpView(View view) {
		
		// The tab index comes from the hosting activity's intent and defaults to 0 when the extra
		// is absent.
		if(getActivity().getIntent() != null) {
        	tabIndex = getActivity().getIntent().getIntExtra("_approve_tab_tag", 0);
        }
        
        // Any index other than 0 or 1 leaves tabTitle null, and no request branch below fires for
        // it.
        if(tabIndex == 0) {
        	tabTitle = "待办";
        } else if(tabIndex == 1) {
        	tabTitle = "已办";
        } 

		searchEdit = (EditText) view.findViewById(R.id.search_edittext);
		cancelView = (TextView) view.findViewById(R.id.tv_search_cancel);
		clearView =  (ImageView) view.findViewById(R.id.key_del_imageView);
		spaceView =  (ImageView) view.findViewById(R.id.iv_space);
		
		abstractMoreView = (TextView) view.findViewById(R.id.tv_abstract_more);
		proposerMoreView = (TextView) view.findViewById(R.id.tv_proposer_more);
		
		abstractContainer = (LinearLayout) view.findViewById(R.id.ll_approve_abstract_container);
		abstractMoreContainer = (LinearLayout) view.findViewById(R.id.ll_approve_abstract_more_container);
		proposerContainer = (LinearLayout) view.findViewById(R.id.ll_approve_proposer_container);
		proposerMoreContainer = (LinearLayout) view.findViewById(R.id.ll_approve_proposer_more_container);
		abstractOutContainer = (LinearLayout) view.findViewById(R.id.ll_abstract_out_container);
		proposerOutContainer = (LinearLayout) view.findViewById(R.id.ll_proposer_out_container);
		
		// Every result area starts hidden; handlers reveal only the parts that receive rows.
		spaceView.setVisibility(View.GONE);
		
		abstractMoreView.setVisibility(View.GONE);
		proposerMoreView.setVisibility(View.GONE);
		abstractOutContainer.setVisibility(View.GONE);
		proposerOutContainer.setVisibility(View.GONE);
		abstractMoreContainer.setVisibility(View.GONE);
		proposerMoreContainer.setVisibility(View.GONE);
		
		// 加载对话框
		loadingDialog = LoadingDialog.show(getActivity(), "正在搜索...");
		
		// 如果是点击了申请人进来的，会传递申请人名称，这时不用弹出软键盘
		String proposerName = getActivity().getIntent().getStringExtra(PROPOSER_NAME_EXTRA);
		// Only a plain search entry raises the keyboard; a proposer entry already has its text
		// filled in.
		if(TextUtils.isEmpty(proposerName)) {
			// 输入框获取光标，并弹出软件盘
			final Timer keyboardTimer = new Timer();
			// The timer fires once after 998 ms on a background thread, so it cancels itself and
			// hands the keyboard call to the UI thread.
			keyboardTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					keyboardTimer.cancel();
					// Posting to the edit box runs the call on the main thread, which view and
					// keyboard work require.
					searchEdit.post(new Runnable() {
						public void run() {
							// The fragment may have been detached during the delay, so a null
							// activity skips the call.
							if (getActivity() != null) {
								KeyboardUtils.showKeyboard(getActivity(), searchEdit);
							}
						}
					});
				}
				
			}, 998);
		}
		
		// 搜索输入框
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;  
		        // Only the keyboard's search action is consumed; returning false for other actions
		        // leaves their default handling in place.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {  
		        	// 隐藏输入框
		        	ToastUtils.hideKeyboard(getActivity());
		        	// 搜索
		        	search(searchEdit.getText().toString().trim());
		            
		            handled = true;  
		        }  
		        return handled;  
			}
		});
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is shown only while the box holds text; it is also triggered by
				// setText, so programmatic fills update it too.
				if(s.toString().length() == 0) {
					clearView.setVisibility(View.GONE);
				} else {
					clearView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// 取消
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the screen without setting a result.
				getActivity().finish();
			}
		});
		
		// 清除
		clearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
			}
		});
		
		// 更多标题 - 显示标题的更多结果
		abstractMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The container is shown before the response arrives; the rows are appended later
				// by AbstractSearchHandler.
				abstractMoreContainer.setVisibility(View.VISIBLE);
				
				if(tabIndex == 0) {
					// Page 1 with size 10. The keyword goes in a different argument slot than in
					// search(), and the stored cursor makes the server continue after the last
					// title row already shown.
					ApproveApi.listTab4Filtered(1, 10, AppState.selectedCorpId, 
							"asc", "", 
							"", keyword, 
							"", "1", 
							"", "2", 
							abstractAscCursor, 
							new AbstractSearchHandler(ApproveSearchFragment2.this),
							ApproveSearchFragment2.this.getActivity());
				} else if(tabIndex == 1) {
					ApproveApi.listTab4AltPaged(1, 10, AppState.selectedCorpId, 
							"desc", "", 
							"", keyword, 
							"", "1", 
							"", "1", 
							abstractDescCursor, 
							new AbstractSearchHandler(ApproveSearchFragment2.this),
							ApproveSearchFragment2.this.getActivity());
				}  
			}
		});
		// 更多申请人 - 显示申请人的更多结果
		proposerMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same paged request as the title "more" click, but the keyword sits in the next
				// argument slot and the proposer cursor is used.
				proposerMoreContainer.setVisibility(View.VISIBLE);
				
				if(tabIndex == 0) {
					ApproveApi.listTab4Filtered(1, 10, AppState.selectedCorpId, 
							"asc", "", 
							"", "", 
							keyword, "1", 
							"", "2", 
							proposerAscCursor, 
							new ProposerMoreHandler(ApproveSearchFragment2.this),
							ApproveSearchFragment2.this.getActivity());
				} else if(tabIndex == 1) {
					ApproveApi.listTab4AltPaged(1, 10, AppState.selectedCorpId, 
							"desc", "", 
							"", "", 
							keyword, "1", 
							"", "1", 
							proposerDescCursor, 
							new ProposerMoreHandler(ApproveSearchFragment2.this),
							ApproveSearchFragment2.this.getActivity());
				}  
			}
		});

		// Runs after every listener is attached, so filling the edit box here also updates the
		// clear button.
		loadIntentSearch();
		
	}
	
	/**
	 * For a proposer entry, fills the box and keyword, then requests proposer results with page
	 * size 10 straight into the first-page proposer section; it neither shows nor dismisses the
	 * loading dialog.
	 */
	private void loadIntentSearch() {
		// 如果是点击了申请人进来的
        if(getActivity().getIntent() != null) {
        	String proposerName = getActivity().getIntent().getStringExtra(PROPOSER_NAME_EXTRA);
        	if(!TextUtils.isEmpty(proposerName)) {
        		searchEdit.setText(proposerName);
        		// Stored so later "more" clicks on this screen reuse the proposer name.
        		keyword = proposerName;
        		
        		if(tabIndex == 0) {
					ApproveApi.listTab4Filtered(1, 10, AppState.selectedCorpId, 
							"asc", "", 
							"", "", 
							proposerName, "1", 
							"", "2", 
							proposerAscCursor, 
							new ProposerSearchHandler(ApproveSearchFragment2.this),
							getActivity());
				}else if(tabIndex == 1) {
					ApproveApi.listTab4AltPaged(1, 10, AppState.selectedCorpId, 
							"desc", "", 
							"", "", 
							proposerName, "1", 
							"", "1", 
							proposerDescCursor, 
							new ProposerSearchHandler(ApproveSearchFragment2.this),
							getActivity());
				}
        	}
        }
	}
	
	/**
	 * Runs the combined title-and-proposer search for the current tab with page size 5.
	 */
	private void search(String keyword) {
		// A blank or whitespace-only keyword only shows a toast; no request is sent and earlier
		// results stay on screen.
		if(TextUtils.isEmpty(keyword.trim())) {
			showShortToast("搜索内容不能为空!");
		} else { 
			Logger.debug("DEVLOG", "curPos : " + tabIndex);
			// Saved before the request so that "more" clicks page through this keyword.
			this.keyword = keyword;

			if(loadingDialog != null) {
				loadingDialog.show();
			}
			
			// All four containers are emptied and every section hidden, so rows from an earlier
			// search never mix with the new response.
			abstractContainer.removeAllViews();
			proposerContainer.removeAllViews();
			abstractMoreContainer.removeAllViews();
			proposerMoreContainer.removeAllViews();
			abstractMoreContainer.setVisibility(View.GONE);
			proposerMoreContainer.setVisibility(View.GONE);
			abstractMoreView.setVisibility(View.GONE);
			proposerMoreView.setVisibility(View.GONE);
			abstractOutContainer.setVisibility(View.GONE);
			proposerOutContainer.setVisibility(View.GONE);
			
			// Tab 0 asks in ascending order and tab 1 in descending order, matching the Asc and
			// Desc cursors the handlers update.
			if(tabIndex == 0) {
				ApproveApi.listTab4Filtered(1, 5, AppState.selectedCorpId, 
						"asc", "", 
						"", "", 
						"", "1", 
						keyword, "2", 
						"", 
						new SearchResultHandler(ApproveSearchFragment2.this), 
						getActivity());
			} else if(tabIndex == 1) {
				ApproveApi.listTab4AltPaged(1, 5, AppState.selectedCorpId, 
						"desc", "", 
						"", "", 
						"", "1", 
						keyword, "1", 
						"", 
						new SearchResultHandler(ApproveSearchFragment2.this), 
						getActivity());
			} 
		}
	}
	
	/**
	 * 创建列表项UI
	 */
	private View createItemView(final ApproveListItemUIBean item) {
		// Builds one result row, with title, status badge, department name, summary, date and a
		// rounded icon, and wires its click to the detail screen.
		View itemView = LayoutInflater.from(getActivity())
            		.inflate(R.layout.oa_view_listitem_approve_withicon, null);
		ImageView iconView = (ImageView) itemView.findViewById(R.id.approveListItem_iconPortrait_imageView);
		TextView titleView = (TextView) itemView.findViewById(R.id.approveListItem_title_textView);
		TextView stateView = (TextView) itemView.findViewById(R.id.approveListItem_stateIcon_imageview);
		TextView nameView = (TextView) itemView.findViewById(R.id.approveListItem_name_textView);
		TextView noteView = (TextView) itemView.findViewById(R.id.approveListItem_note_textView);
		TextView dateView = (TextView) itemView.findViewById(R.id.approveListItem_date_textView);
		
		titleView.setText(item.getName());
		
		// A non-blank status is parsed as an integer, so a non-numeric value throws here. Status 2
		// shows the 回退 badge, 1 keeps the layout's own badge state, and anything else hides it.
		if(!ViewUtil.isBlank(item.getStatus())) {
			switch (Integer.valueOf(item.getStatus())) {
			case 1:
				break;
			case 2:
				stateView.setVisibility(View.VISIBLE);
				stateView.setText("回退");
				stateView.setBackgroundResource(R.drawable.approve_text_back_bg);
				break;

			default:
				stateView.setVisibility(View.GONE);
				break;
			}
		}
		
		// 1同意、2不同意、4回退
		if(item.getApproval_result() != -1 ) {
			// The approval result is applied after the status, so it wins. For example, status "2"
			// with result 1 ends with the 同意 badge; result -1 skips this switch and keeps the
			// status outcome.
			switch (item.getApproval_result()) {
				case 1:
					stateView.setVisibility(View.VISIBLE);
					stateView.setText("同意");
					stateView.setBackgroundResource(R.drawable.approve_text_agree_bg);
					break;
				case 2:
					stateView.setVisibility(View.VISIBLE);
					stateView.setText("不同意");
					stateView.setBackgroundResource(R.drawable.approve_text_disagree_bg);
					break;
				case 4:
					stateView.setVisibility(View.VISIBLE);
					stateView.setText("回退");
					stateView.setBackgroundResource(R.drawable.approve_text_back_bg);
					break;
	
				default:
					stateView.setVisibility(View.GONE);
					break;
			}
		}
		
		nameView.setText(item.getDeptsNName());
		
		noteView.setText(item.getSummary());
		dateView.setText(item.getDate());
		
		// The listener fades the icon in only the first time a URI is shown.
		ImageOptionsManager.getInstance().getImageLoader().displayImage(item.getIconPath(), 
				iconView, ImageOptionsManager.getInstance().getRoundedOptions(), new ImageLoadListener());
		
		// 点击列表项进入详情页面
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent(getActivity(), Approve_Detail_Activity.class);
				intent1.putExtra("item", item);
				intent1.putExtra("parent_title", tabTitle);
				// Request code 0 is what onActivityResult checks to recognise the detail screen's
				// return.
				startActivityForResult(intent1, 0);
				
				selectedItem = item;
			}
		});
		// The tag lets onActivityResult match a row view back to its item by id.
		itemView.setTag(item);
		return itemView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug("DEVLOG", "onActivityResult");
		// A successful return from the detail screen tells the caller to remove the item and
		// closes this screen.
		if(requestCode == 0 && resultCode == Activity.RESULT_OK) {
			// 返回移除动作，并关闭
			Intent intent = new Intent();
			intent.putExtra("action", ActResultAction.remove);
			getActivity().setResult(Activity.RESULT_OK, intent);
			// finish() does not stop this method, so the loop below still runs.
			getActivity().finish();
			
			ApproveListItemUIBean approveListItemUIBean = (ApproveListItemUIBean) data.getExtras().get("item");
			
				// Only the title "more" container is scanned, and the scan stops at the first row
				// whose id equals the selected item's.
				for (int i = 0; i < abstractMoreContainer.getChildCount(); i++) {
					View view = abstractMoreContainer.getChildAt(i);
					ApproveListItemUIBean item = (ApproveListItemUIBean) view.getTag();
					if(item != null && item.getId().equals(selectedItem.getId())) {
						abstractMoreContainer.removeViewAt(i);
						break;
					}
				}
		}
		
		// Called for every request code so the base class sees each result.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Handles a proposer "more" page: it shows or hides the proposer "more" link from the total
	 * count, advances the proposer cursor and appends rows to the proposer more-container.
	 */
	class ProposerMoreHandler extends HttpResponseHandlerFragment<ApproveSearchFragment2> {

		public ProposerMoreHandler(ApproveSearchFragment2 fragment) {
			super(fragment);
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
			super.onSuccess(statusCode, headers, bytes);
			
			String responseString = new String(bytes);
			ApproveItemJson approveItemJson = JsonUtils.fromJson(responseString, ApproveItemJson.class);
			
			if(approveItemJson == null) {
				showShortToast(R.string.oa_approve_search_no_result);
			} else {
				ApproveSearchFragment2 fragment = getFragment();

				ArrayList<ApproveListItemUIBean> approveBeanList = ApproveListBuilder.builderApproveBeanList(approveItemJson, fragment.getActivity());
				ArrayList<ApproveListItemUIBean> approveUIBeanList = ApproveListBuilder.builderApproveUIList(approveBeanList);
				
				// An empty list only adds a toast; the link toggle below still runs.
				if(CollectionUtils.isEmpty(approveUIBeanList)) {
					showShortToast(R.string.oa_approve_search_no_result);
				}
				
				// 切换更多显示
				if(approveItemJson.getPager() == null) {
					proposerMoreView.setVisibility(View.GONE);
				} else {
					// The link stays visible while the server reports more than one page of 10.
					// For example, 23 total records keeps it shown and exactly 10 hides it.
					if(approveItemJson.getPager().getTotalRecords() > 10) {
						proposerMoreView.setVisibility(View.VISIBLE);
					} else {
						proposerMoreView.setVisibility(View.GONE);
					}
				}
				
				int count = approveUIBeanList.size();
				if(tabIndex == 0) {
					if(!CollectionUtils.isEmpty(approveUIBeanList)) {
						// The last row's create time becomes the cursor, so the next click
						// continues after it; an empty page leaves the cursor unchanged.
						proposerAscCursor = approveUIBeanList.get(count - 1).getCreate_time();
					}
				} else if(tabIndex == 1) {
					if(!CollectionUtils.isEmpty(approveUIBeanList)) {
						proposerDescCursor = approveUIBeanList.get(count - 1).getCreate_time();
					}
				}
				
				if(!CollectionUtils.isEmpty(approveUIBeanList)) {
					proposerMoreContainer.setVisibility(View.VISIBLE);
					for (ApproveListItemUIBean item : approveUIBeanList) {
						
						View view = createItemView(item);
						proposerMoreContainer.addView(view);
						
						// A 1-pixel full-width divider follows every row, including the last one.
						ImageView divider = new ImageView(ApproveSearchFragment2.this.getActivity());
						divider.setBackgroundResource(R.color.divider);
						divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
						proposerMoreContainer.addView(divider);
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
			super.onFailure(statusCode, headers, bytes, throwable);
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}
	
	/**
	 * Same steps as ProposerMoreHandler, but rows go into the first-page proposer section and its
	 * outer wrapper is revealed; used only for proposer entries from the intent.
	 */
	class ProposerSearchHandler extends HttpResponseHandlerFragment<ApproveSearchFragment2> {

		public ProposerSearchHandler(ApproveSearchFragment2 fragment) {
			super(fragment);
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
			super.onSuccess(statusCode, headers, bytes);
			
			String responseString = new String(bytes);
			ApproveItemJson approveItemJson = JsonUtils.fromJson(responseString, ApproveItemJson.class);
			
			if(approveItemJson == null) {
				showShortToast(R.string.oa_approve_search_no_result);
			} else {
				ApproveSearchFragment2 fragment = getFragment();

				ArrayList<ApproveListItemUIBean> approveBeanList = ApproveListBuilder.builderApproveBeanList(approveItemJson, fragment.getActivity());
				ArrayList<ApproveListItemUIBean> approveUIBeanList = ApproveListBuilder.builderApproveUIList(approveBeanList);
				
				if(CollectionUtils.isEmpty(approveUIBeanList)) {
					showShortToast(R.string.oa_approve_search_no_result);
				}
				
				// 切换更多显示
				if(approveItemJson.getPager() == null) {
					proposerMoreView.setVisibility(View.GONE);
				} else {
					if(approveItemJson.getPager().getTotalRecords() > 10) {
						proposerMoreView.setVisibility(View.VISIBLE);
					} else {
						proposerMoreView.setVisibility(View.GONE);
					}
				}
				
				int count = approveUIBeanList.size();
				if(tabIndex == 0) {
					if(!CollectionUtils.isEmpty(approveUIBeanList)) {
						proposerAscCursor = approveUIBeanList.get(count - 1).getCreate_time();
					}
				} else if(tabIndex == 1) {
					if(!CollectionUtils.isEmpty(approveUIBeanList)) {
						proposerDescCursor = approveUIBeanList.get(count - 1).getCreate_time();
					}
				}
				
				if(!CollectionUtils.isEmpty(approveUIBeanList)) {
					proposerOutContainer.setVisibility(View.VISIBLE);
					for (ApproveListItemUIBean item : approveUIBeanList) {
						
						View view = createItemView(item);
						proposerContainer.addView(view);
						
						ImageView divider = new ImageView(ApproveSearchFragment2.this.getActivity());
						divider.setBackgroundResource(R.color.divider);
						divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
						proposerContainer.addView(divider);
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
			super.onFailure(statusCode, headers, bytes, throwable);
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}
	
	/**
	 * Handles the combined search. One response yields both a title list and a proposer list, sets
	 * both cursors for the current tab, and sets each "more" link from server flags instead of
	 * counts.
	 */
	class SearchResultHandler extends HttpResponseHandlerFragment<ApproveSearchFragment2> {

		public SearchResultHandler(ApproveSearchFragment2 fragment) {
			super(fragment);
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
			super.onSuccess(statusCode, headers, bytes);
			
			// A null body counts as no result; the other handlers decode the body without this
			// check.
			if(bytes == null) {
				showShortToast(R.string.oa_approve_search_no_result);
			} else {
				String responseString = new String(bytes);
				ApproveSeachItemJson approveItemJson = JsonUtils.fromJson(responseString, ApproveSeachItemJson.class);
				
				if(approveItemJson == null) {
					showShortToast(R.string.oa_approve_search_no_result);
				} else {
	            	ArrayList<ApproveListItemUIBean> abstractApproveBeanList = ApproveListBuilder.builderAbstractApproveBeanList(approveItemJson, 
	            			getFragment().getActivity());
	            	ArrayList<ApproveListItemUIBean> proposerApproveBeanList = ApproveListBuilder.builderProposerApproveBeanList(approveItemJson, 
	            			getFragment().getActivity());

	            	ArrayList<ApproveListItemUIBean> abstractApproveUIBeanList = ApproveListBuilder.builderApproveUIList(abstractApproveBeanList);
				    ArrayList<ApproveListItemUIBean> proposerApproveUIBeanList = ApproveListBuilder.builderApproveUIList(proposerApproveBeanList);
	            	
				    int abstractCount = abstractApproveUIBeanList.size();
				    int proposerCount = proposerApproveUIBeanList.size();
				    
				    // A cursor is updated only for a section that returned rows.
				    if(!CollectionUtils.isEmpty(abstractApproveUIBeanList)) {
						if(tabIndex == 0) {
							abstractAscCursor = abstractApproveUIBeanList.get(abstractCount - 1).getCreate_time();
						} else if(tabIndex == 1) {
							abstractDescCursor = abstractApproveUIBeanList.get(abstractCount - 1).getCreate_time();
						}
				    }
					if(!CollectionUtils.isEmpty(proposerApproveUIBeanList)) {
						if(tabIndex == 0) {
							proposerAscCursor = proposerApproveUIBeanList.get(proposerCount - 1).getCreate_time();
						} else if(tabIndex == 1) {
							proposerDescCursor = proposerApproveUIBeanList.get(proposerCount - 1).getCreate_time();
						}
					}
					
					// Only the first entry of the "more" list is read. Flag "1" shows a link and
					// "0" hides it, and any other value leaves the link as search() set it, which
					// is hidden.
					ApproveItemMore approveItemMore = approveItemJson.getRs().getMore().get(0);
					if(approveItemMore.getTitle().equals("0")) {
						// 标题没有更多结果，“更多”不显示
						abstractMoreView.setVisibility(View.GONE);
					} else if(approveItemMore.getTitle().equals("1")) {
						// 标题还有更多结果，显示“更多”按钮
						abstractMoreView.setVisibility(View.VISIBLE);
					}
					if(approveItemMore.getCreator().equals("0")) {
						
						proposerMoreView.setVisibility(View.GONE);
					} else if(approveItemMore.getCreator().equals("1")) {
					
						proposerMoreView.setVisibility(View.VISIBLE);
					}
					
					// The no-result toast appears only when both lists are empty; one empty list
					// just keeps that section hidden.
					if(CollectionUtils.isEmpty(abstractApproveUIBeanList) && CollectionUtils.isEmpty(proposerApproveUIBeanList)) {
						// 摘要和申请人都是空，那么跳出提示
						showShortToast(R.string.oa_approve_search_no_result);
					} else {
						// 两个模块都有数据，才显示中间空格
						if(CollectionUtils.isEmpty(abstractApproveUIBeanList) || CollectionUtils.isEmpty(proposerApproveUIBeanList)) {
		        			spaceView.setVisibility(View.GONE);
		        		} else {
		        			spaceView.setVisibility(View.VISIBLE);
		        		}
						
						// 标题和申请人 有数据才显示对应模块
						if(!CollectionUtils.isEmpty(abstractApproveUIBeanList)) {
							abstractOutContainer.setVisibility(View.VISIBLE);
							// Rows are appended to the first-page containers that search() emptied
							// before the request.
							for (int i = 0; i < abstractCount; i++) {
								ApproveListItemUIBean item = abstractApproveUIBeanList.get(i);
								
								View view = createItemView(item);
								abstractContainer.addView(view);
								
								ImageView divider = new ImageView(ApproveSearchFragment2.this.getActivity());
								divider.setBackgroundResource(R.color.divider);
								divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
								abstractContainer.addView(divider);
							}
						}
						if(!CollectionUtils.isEmpty(proposerApproveUIBeanList)) {
							proposerOutContainer.setVisibility(View.VISIBLE);
							for (int i = 0; i < proposerCount; i++) {
								ApproveListItemUIBean item = proposerApproveUIBeanList.get(i);
								
								View view = createItemView(item);
								proposerContainer.addView(view);
								
								ImageView divider = new ImageView(ApproveSearchFragment2.this.getActivity());
								divider.setBackgroundResource(R.color.divider);
								divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
								proposerContainer.addView(divider);
							}
						}
					}
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
			super.onFailure(statusCode, headers, bytes, throwable);
		}

		/**
		 * Dismissing here covers success and failure alike, since onFinish follows either outcome.
		 */
		@Override
		public void onFinish() {
			super.onFinish();
			
			if(loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}
	
	/**
	 * Handles a title "more" page the same way ProposerMoreHandler does for proposers, appending
	 * to the title more-container and advancing the title cursor; it does not override onFinish.
	 */
	class AbstractSearchHandler extends HttpResponseHandlerFragment<ApproveSearchFragment2> {

		public AbstractSearchHandler(ApproveSearchFragment2 fragment) {
			super(fragment);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
			super.onSuccess(statusCode, headers, bytes);
			
			String responseString = new String(bytes);
			ApproveItemJson approveItemJson = JsonUtils.fromJson(responseString, ApproveItemJson.class);
			
			if(approveItemJson == null) {
				showShortToast(R.string.oa_approve_search_no_result);
			} else {
				ApproveSearchFragment2 fragment = getFragment();

				ArrayList<ApproveListItemUIBean> abstractApproveBeanList = ApproveListBuilder.builderApproveBeanList(approveItemJson, fragment.getActivity());
				ArrayList<ApproveListItemUIBean> abstractApproveUIBeanList = ApproveListBuilder.builderApproveUIList(abstractApproveBeanList);
				
				if(CollectionUtils.isEmpty(abstractApproveUIBeanList)) {
					showShortToast(R.string.oa_approve_search_no_result);
				}
				
				// 切换更多显示
				if(approveItemJson.getPager() == null) {
					abstractMoreView.setVisibility(View.GONE);
				} else {
					// Uses the same 10-record threshold as the proposer handlers.
					if(approveItemJson.getPager().getTotalRecords() > 10) {
						abstractMoreView.setVisibility(View.VISIBLE);
					} else {
						abstractMoreView.setVisibility(View.GONE);
					}
				}
				
				int count = abstractApproveUIBeanList.size();
				if(tabIndex == 0) {
					if(!CollectionUtils.isEmpty(abstractApproveUIBeanList)) {
						abstractAscCursor = abstractApproveUIBeanList.get(count - 1).getCreate_time();
					}
				} else if(tabIndex == 1) {
					if(!CollectionUtils.isEmpty(abstractApproveUIBeanList)) {
						abstractDescCursor = abstractApproveUIBeanList.get(count - 1).getCreate_time();
					}
				}
				
				if(!CollectionUtils.isEmpty(abstractApproveUIBeanList)) {
					abstractMoreContainer.setVisibility(View.VISIBLE);
					for (ApproveListItemUIBean item : abstractApproveUIBeanList) {
						
						View view = createItemView(item);
						abstractMoreContainer.addView(view);
						
						ImageView divider = new ImageView(ApproveSearchFragment2.this.getActivity());
						divider.setBackgroundResource(R.color.divider);
						divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
						abstractMoreContainer.addView(divider);
					}
				}
			}
		}
	}

	/**
     * 图片加载完成时的监听
     */
	private static class ImageLoadListener extends SimpleImageLoadingListener {
		
		/**
		 * Static, so URIs that were already shown stay recorded across rows and across fragment
		 * instances for the life of the process.
		 */
		static final List<String> shownUris = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI missing from the list means this is its first display, so it gets the 500
				// ms fade and is then recorded.
				boolean firstDisplay = !shownUris.contains(imageUri);
				// 如果是第一次显示图片，则采用动画效果，否则，不显示动画效果了
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					shownUris.add(imageUri);
				}
				
				// The bitmap is processed and set on every completion, whether or not it faded in.
				imageView.setImageBitmap(BitmapUtil.processBitmap(loadedImage));
			}
		}
	}
}
