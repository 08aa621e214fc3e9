/*
 * Lists approval form templates in an ExpandableListView, grouped into categories, and opens
 * CreateNewApproveActivity for the form tapped. onCreate requests the groups through
 * ApproveApi.requestForm. LoadFormsHandler parses the JSON into NewFormList groups, installs the
 * adapter and expands the first group, while the expand listener keeps only one group open. When
 * the create screen returns RESULT_OK with data, that result is passed unchanged to this
 * activity's caller and this screen closes.
 */
package com.solvinia.oa.approve.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.common.config.AppState;
import com.solvinia.common.util.ToastUtils;
import com.solvinia.oa.approve.api.ApproveApi;
import com.solvinia.oa.approve.bean.NewForm;
import com.solvinia.oa.approve.bean.NewFormList;
import com.solvinia.oa.approve.widget.NewFormAdapter;
import com.solvinia.oa.common.http.ActivityResponseHandler;
import com.huhoochat.R;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

/**
 * 审批表单列表界面
 * 
 * 
 */
public class FormListActivity extends ActSolviniaFragmentBase implements ExpandableListView.OnChildClickListener {

	ExpandableListView listView;
	ArrayList<NewFormList> formLists;
	/**
	 * Assigned by LoadFormsHandler once forms load; onChildClick reads the tapped form through its
	 * groups.
	 */
	NewFormAdapter adapter;

	// 记录当前展开的项group position
	int expandedGroup = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_act_approve_list);

		initViews();
		setupList();
	}

	/**
	 * 初始化界面视图
	 */
	private void initViews() {
		listView = (ExpandableListView) findViewById(R.id.approveList_expandableLV);
		setBackButton(findViewById(R.id.id_back));

		((TextView) findViewById(R.id.id_title)).setText("新建审批");
	}

	/**
	 * 设置审批表单列表
	 */
	private void setupList() {
		formLists = new ArrayList<NewFormList>();

		loadForms();
		// 不显示导航tab之间的分割线
		listView.setDivider(null);
		// 根据设置的子项布局绑定点击事件的监听器
		listView.setOnChildClickListener(this);
		// 不显示ExpandableListView自带的指示器
		listView.setGroupIndicator(null);

		// 每次只能展开一个分组
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// expandedGroup of -1 means no group is recorded yet. With group 0 open, expanding
				// group 2 collapses 0 and records 2.
				if (expandedGroup != -1 && groupPosition != expandedGroup) {
					listView.collapseGroup(expandedGroup);
				}
				expandedGroup = groupPosition;
			}
		});
	}

	private void loadForms() {// 请求网络接口 获取表单列项
		// The request is asynchronous; the list has no adapter until LoadFormsHandler succeeds.
		ApproveApi.requestForm(AppState.selectedCorpId, getApplicationContext(), new LoadFormsHandler(this));

	}

	/**
	 * 加载表单异步请求处理类
	 * 
	 */
	static class LoadFormsHandler extends ActivityResponseHandler<FormListActivity> {

		public LoadFormsHandler(FormListActivity activity) {
			super(activity);
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			super.onSuccess(statusCode, headers, response);
			ArrayList<NewFormList> formList = new ArrayList<NewFormList>();

			ObjectMapper mapper = new ObjectMapper();

			// On a parse error formList keeps the empty list created above, so it reaches the size
			// check and shows the load-failed toast.
			try {
				formList = mapper.readValue(new String(response), TypeFactory.collectionType(ArrayList.class, NewFormList.class));
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (formList == null) {
				// exception occurs while acquiring data
				ToastUtils.showToast("加载失败");
			} else {
				if (formList.size() <= 0) {
					ToastUtils.showToast("加载失败");
				} else {
					// The adapter is stored on the activity because onChildClick looks up forms
					// through it.
					getActivity().adapter = new NewFormAdapter(getActivity().getApplicationContext(), formList);

					getActivity().listView.setAdapter(getActivity().adapter);
					// 默认展开第一个分组
					getActivity().listView.expandGroup(0);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
			super.onFailure(statusCode, headers, response, e);
			ToastUtils.showToast("加载失败");
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {

		// groupPosition picks the category and childPosition picks the form within it.
		NewForm aForm = adapter.getGroups().get(groupPosition).getForms().get(childPosition);
		String aFormId = aForm.getId();
		String aFormName = aForm.getName();

		Intent intent = new Intent(this, CreateNewApproveActivity.class);
		intent.putExtra("formId", aFormId);
		intent.putExtra("formName", aFormName);

		// Request code 0; onActivityResult does not check it.
		startActivityForResult(intent, 0);

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the create screen's result, which holds the draft or submit action, to this
		// activity's caller and closes; a cancelled return keeps the list open.
		if (resultCode == Activity.RESULT_OK && data != null) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
