/*
 * Hosts the approvals home screen, switching one container between an approvals list with its own
 * subtabs and an applications list. Radio clicks and the create-form result go through showTab,
 * which builds each child fragment on first use and reuses it after that. currentTab records which
 * list is shown, so search knows which list's state to read. The sort icon is shown only while the
 * approvals list is on subtab 0; that list reports subtab changes back through onTabSelected, and
 * the sort dialog reloads it through onSelectNew and onSelectOld.
 */
package com.solvinia.oa.approve.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.util.Logger;
import com.solvinia.common.constants.ActResultAction;
import com.solvinia.oa.approve.bean.ApproveListItemUIBean;
import com.solvinia.oa.common.widget.DialogFactory;
import com.huhoochat.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class ApproveMainFragment extends ControlFragment implements View.OnClickListener, ApproveTabsFragment.OnTabChangeListener, DialogFactory.ApproveOrderListener {

	/**
	 * Intent extra key for the selected subtab index; search screens read it with a default of 0.
	 */
	public static final String TAB_TAG_EXTRA = "_approve_tab_tag";

	// 记录当前选中的审批分类
	private int currentTab = 0;
	/**
	 * Last sort choice sent to the sort dialog: 1 after onSelectOld ("asc"), 0 after onSelectNew
	 * ("desc"); it starts at 1.
	 */
	private int sortOrder = 1;

	// 按钮
	private Button createButton = null;
	private Button searchButton = null;

	// 单选
	private RadioButton approveRadio = null;
	private RadioButton applyRadio = null;

	// 我的审批：时间升序降序的标记
	private ImageView sortImage = null;

	// 我的审批，包含“待办”和“已办”的分页页签字段
	private ApproveTabsFragment approveListFragment;
	// 我的申请字段
	private ApproveTabFragment applyListFragment;

	@Override
	protected int getInflateLayout() {
		return R.layout.oa_frag_approve_main;
	}

	@Override
	protected void setUpView(View view) {
		this.setBackButton(view.findViewById(R.id.id_back));

		this.createButton = (Button) view.findViewById(R.id.btn_create_approve);

		this.approveRadio = (RadioButton) view.findViewById(R.id.rb_my_approve);
		this.applyRadio = (RadioButton) view.findViewById(R.id.rb_my_apply);

		this.searchButton = (Button) view.findViewById(R.id.btn_approve_search);
		this.sortImage = (ImageView) view.findViewById(R.id.iv_approve_order);

		// The approvals radio starts checked, matching the showTab(0) call at the end of this
		// method.
		this.approveRadio.setChecked(true);
		this.applyRadio.setChecked(false);

		this.createButton.setOnClickListener(this);
		this.approveRadio.setOnClickListener(this);
		this.applyRadio.setOnClickListener(this);
		this.searchButton.setOnClickListener(this);
		this.sortImage.setOnClickListener(this);

		this.showTab(0);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		try {
			// Clears the support library's private child fragment manager after detach, so a later
			// getChildFragmentManager call creates a new one instead of reusing the one tied to
			// the old host; if the field is missing or can't be set, the error is rethrown as a
			// RuntimeException.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @Title: showTab
	 * @Description: 切换当前选项卡
	 * @param index
	 * @return: void
	 */
	private void showTab(int index) {
		// Only 0 and 1 are handled; any other index changes nothing. Each child fragment is
		// created once and then reused, so its list and subtab state survive switching.
		if (index == 0) {
			this.approveRadio.setChecked(true);
			this.applyRadio.setChecked(false);
			if (this.approveListFragment == null) {
				this.approveListFragment = ApproveTabsFragment.newInstance();
				// Only the approvals fragment reports subtab changes. Those reports drive the sort
				// button in onTabSelected.
				this.approveListFragment.setTabChangeListener(this);
			}
			// commitAllowingStateLoss lets the swap run even after the host's state is saved, as
			// can happen when onActivityResult calls showTab(1).
			getChildFragmentManager().beginTransaction().replace(R.id.approve_frag_container, this.approveListFragment).commitAllowingStateLoss();
		} else if (index == 1) {
			this.approveRadio.setChecked(false);
			this.applyRadio.setChecked(true);
			if (this.applyListFragment == null) {
				this.applyListFragment = ApproveTabFragment.newInstance();
			}
			getChildFragmentManager().beginTransaction().replace(R.id.approve_frag_container, this.applyListFragment).commitAllowingStateLoss();
		}

	}

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View view) {

		// Both radio cases set currentTab before calling showTab, because search branches on
		// currentTab.
		switch (view.getId()) {
			case R.id.rb_my_approve:
				this.currentTab = 0;
				this.showTab(0);
				// 如果“待办”是当前选中，显示 “时间排序”按钮
				if (this.approveListFragment.selectedPosition == 0) {
					this.sortImage.setVisibility(View.VISIBLE);
				} else {
					this.sortImage.setVisibility(View.GONE);
				}

				break;

			case R.id.rb_my_apply:
				this.currentTab = 1;
				this.showTab(1);
				// 如果“我的申请”是当前选中，隐藏 “时间排序”按钮
				this.sortImage.setVisibility(View.GONE);

				break;

			case R.id.btn_approve_search:
				// When currentTab is 1, showTab(1) has already run, so applyListFragment exists
				// before openApplySearch reads it.
				if (this.currentTab == 0) {
					this.openApproveSearch();
				} else if (this.currentTab == 1) {
					this.openApplySearch();
				}
				break;

			case R.id.btn_create_approve:
				// Request code 0 is the one onActivityResult checks to apply the returned action.
				startActivityForResult(new Intent(this.getActivity(), FormListActivity.class), 0);
				break;

			case R.id.iv_approve_order:
				this.showSortDialog();
				break;

			default:
				break;
		}
	}

	/**
	 * @Title: showSortDialog
	 * @Description: “审批中”按时间排序
	 * @return: void
	 */
	private void showSortDialog() {
		DialogFactory.buildApproveOrderDialog(getActivity(), this, this.sortOrder).show();
	}

	/**
	 * @Title: openApproveSearch
	 * @Description: 打开审批搜索界面
	 * @return: void
	 */
	private void openApproveSearch() {
		Intent intent = new Intent(getActivity(), ActSolviniaApproveSearch.class);
		// Passes the approvals list's selected subtab, so the search screen searches the matching
		// list.
		intent.putExtra(TAB_TAG_EXTRA, approveListFragment.selectedPosition);
		this.startActivity(intent);
	}

	/**
	 * @Title: openApplySearch
	 * @Description: 打开申请搜索
	 * @return: void
	 */
	private void openApplySearch() {
		Intent intent = new Intent(getActivity(), ActSolviniaApplySearch.class);
		intent.putExtra(TAB_TAG_EXTRA, applyListFragment.currentTab);
		this.startActivity(intent);

	}

	@Override
	public void onSelectNew() {
		this.sortOrder = 0;
		// sortOrder is stored first so the next dialog opens with the current choice marked.
		approveListFragment.reloadList("desc");
	}

	@Override
	public void onSelectOld() {
		this.sortOrder = 1;
		approveListFragment.reloadList("asc");
	}

	// 只有“待办”页签显示排序按钮
	@Override
	public void onTabSelected(int selectedId) {
		// Ids other than 0 and 1 leave the icon as it is.
		if (0 == selectedId) {
			sortImage.setVisibility(View.VISIBLE);
		} else if (1 == selectedId) {
			sortImage.setVisibility(View.GONE);
		}
	}

	// 接收其他Activity从本Activity获取的数据
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.log("ZLOVE", "ApproveMain OnActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored, whatever the request code.
		if (resultCode != Activity.RESULT_OK)
			return;

		if (requestCode == 0 && data.hasExtra("action")) {
			ActResultAction action = (ActResultAction) data.getSerializableExtra("action");

			// After a new application is submitted, the screen switches to the applications list
			// and reloads it newest first; the sort icon is hidden because it belongs only to the
			// approvals list.
			if (action == ActResultAction.show_myapply_and_refresh) {
				this.currentTab = 1;
				this.showTab(1);
				this.sortImage.setVisibility(View.GONE);
				this.applyListFragment.reloadList("desc");
			} else if (action != null && action == ActResultAction.remove) {
				if (data.hasExtra("item")) {
					ApproveListItemUIBean item = (ApproveListItemUIBean) data.getSerializableExtra("item");
					// Removes the returned item from the approvals list; nothing happens if the
					// result carries no "item" extra.
					this.approveListFragment.removeItem(item);
				}
			}
		}
	}

	public void addApproveItems(ArrayList<ApproveListItemUIBean> items) {
		// Each bean is handed to approveListFragment.removeItem in turn, so approveListFragment
		// must exist before this is called.
		for (ApproveListItemUIBean itemUIBean : items) {
			this.approveListFragment.removeItem(itemUIBean);
		}
	}

}
