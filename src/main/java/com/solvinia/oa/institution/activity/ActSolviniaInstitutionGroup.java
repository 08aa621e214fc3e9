/*
 * Lists the groups of the current organization and filters them by the search box text. loadGroups
 * requests them with GroupsResponseHandler, which shows a loading dialog, fills allGroups and
 * filteredGroups from the response, and puts a NotificationFragment in R.id.container when there
 * is no data. That fragment's retry calls onRetry to send the request again. The adapter is built
 * over filteredGroups: typing runs its filter, clearing the box refills filteredGroups from
 * allGroups, and the adapter's onEmpty callback shows the no-result text. Tapping a group opens
 * its chat when the user is a member and its detail page otherwise.
 */
package com.solvinia.oa.institution.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvinia.android.ui.ActSolviniaFragmentBase;
import com.solvinia.android.ui.dialog.LoadingDialog;
import com.solvinia.chat.bean.Conversation;
import com.solvinia.chat.bean.group.Group;
import com.solvinia.chat.ui.activity.ActSolviniaChat;
import com.solvinia.common.config.AppState;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.common.wediget.pulllistview.PullListView;
import com.solvinia.oa.common.http.ActivityResponseHandler;
import com.solvinia.oa.institution.adapter.GroupsAdapter;
import com.solvinia.oa.institution.bean.GroupsInfro;
import com.solvinia.oa.institution.bean.GroupsResponse;
import com.solvinia.oa.institution.fragment.NotificationFragment;
import com.solvinia.oa.institution.request.EventRequest;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ActSolviniaInstitutionGroup extends ActSolviniaFragmentBase implements PullListView.PullListListener,
		GroupsAdapter.OnEmptyListener, NotificationFragment.OnRetryListener{
	
	private PullListView listView;
	private Dialog loadingDialog;
	private GroupsAdapter groupAdapter ; 
	private EditText searchEdit;
	private ImageView clearButton;
	//现实当前用户在那些组机构的组织，并提供搜索
	private List<GroupsInfro> allGroups = new ArrayList<GroupsInfro>();
	/**
	 * The list handed to GroupsAdapter; it is refilled in place and then notifyDataSetChanged is
	 * called.
	 */
	private List<GroupsInfro> filteredGroups = new ArrayList<GroupsInfro>();
	private NotificationFragment resultFragment;
	private TextView emptyView;		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_frag_institution_group);
		initViews();
		loadGroups();
	}

	public void reload(){
	}

	private void initViews() {
		setBackButton(this.findViewById(R.id.id_back));
		((TextView)findViewById(R.id.id_title)).setText("机构群组");
		listView = (PullListView) findViewById(R.id.group_listViews);
		emptyView = (TextView) findViewById(R.id.tv_no_res);
		clearButton = (ImageView) findViewById(R.id.key_del_imageView);
		// Clearing the text fires onTextChanged with an empty value, which restores the full list
		// and hides this button.
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
				emptyView.setVisibility(View.GONE);
				
			}
		});
		
		searchEdit = (EditText) findViewById(R.id.listview_header_editText_searching);
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Non-empty text goes to the adapter's filter; empty text skips filtering and
				// copies allGroups back into filteredGroups directly.
				if (!TextUtils.isEmpty(s)) {
					clearButton.setVisibility(View.VISIBLE);
					groupAdapter.getFilter().filter(s);
				} else {
					clearButton.setVisibility(View.GONE);
					// The refill holds filteredGroups' monitor, the same lock
					// GroupsResponseHandler takes when it replaces the list.
					synchronized (filteredGroups) {
					filteredGroups.clear();
					filteredGroups.addAll(allGroups);
					}
					groupAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// The no-result view is hidden before every edit; onEmpty shows it again when a
				// filter finds nothing.
				emptyView.setVisibility(View.GONE);
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		groupAdapter = new GroupsAdapter(this, filteredGroups);
		groupAdapter.setOnEmptyListener(this);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setPullListListener(this);
		listView.setAdapter(groupAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GroupsInfro g = (GroupsInfro) listView.getAdapter().getItem(position);
				// A null item skips navigation.
				if(g != null){
					// Members go straight to the group chat; non-members get ActInstiGroupDetail
					// with a Group built from the id, logo and name.
					if(g.isIn_group()){
						Conversation con = new Conversation();
						con.setChatType(2);
						con.setTargetId(g.getGroup_id());
						con.setTargetName(g.getGroup_name());
						con.setGroupType(3); //机构群组
						Intent it = new Intent(ActSolviniaInstitutionGroup.this, ActSolviniaChat.class);
						it.putExtra("conversation", con);
						startActivity(it);
					}else{
						Group gp = new Group();
						gp.setGroupId(g.getGroup_id());
						gp.setLogo(g.getLogo());
						gp.setName(g.getGroup_name());
						Intent it = new Intent(ActSolviniaInstitutionGroup.this, ActInstiGroupDetail.class);
						it.putExtra("group", gp);
						startActivity(it);
					}
				}
			}
			
		});
	}
	
	public void loadGroups() {
		// Nothing is requested when there is no current organization or its id is not positive, so
		// the list stays empty and no notification appears.
		if (AppState.currentCorp != null && AppState.currentCorp.getCorpId() > 0){
			EventRequest.requestUserGroups(this,String.valueOf(AppState.currentCorp.getCorpId()),new GroupsResponseHandler(this));
		}
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	private static class GroupsResponseHandler extends ActivityResponseHandler<ActSolviniaInstitutionGroup> {

		public GroupsResponseHandler(ActSolviniaInstitutionGroup weakReference) {
			super(weakReference);
		}

		@Override
		public void onStart() {
			super.onStart();
			// Kept on the activity so onFinish can close it.
			getReference().loadingDialog = LoadingDialog.show(getReference(), "正在加载");
			getReference().loadingDialog.show();
		}

		@Override
		public void onSuccess(int statusCode, final Header[] headers,final byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			GroupsResponse resp  = JsonUtils.fromJson(new String(responseBody), GroupsResponse.class);
			
			// Any notification fragment from an earlier response is removed first, so it does not
			// stay on screen after a successful load. commitAllowingStateLoss lets these
			// transactions run even when the response arrives after the activity saved its state,
			// where commit would throw.
			if (getReference().getSupportFragmentManager().findFragmentById(R.id.container) != null) {
				getReference().getSupportFragmentManager().beginTransaction().remove(getReference().getSupportFragmentManager().findFragmentById(R.id.container)).commitAllowingStateLoss();
			}
			if (resp == null) {
				//现实 stub fragmet
				getReference().resultFragment = new NotificationFragment(NotificationFragment.TYPE_NO_DATA,getReference());
				getReference().getSupportFragmentManager().beginTransaction().replace(R.id.container, getReference().resultFragment).commitAllowingStateLoss();
				return;
			}
			if(resp.getGs()==null) {
				getReference().resultFragment = new NotificationFragment(NotificationFragment.TYPE_NO_DATA,getReference());
				getReference().getSupportFragmentManager().beginTransaction().replace(R.id.container, getReference().resultFragment).commitAllowingStateLoss();
				return;
			}
			// Unlike the two cases above there is no return, so an empty list still clears both
			// lists and shows the list view under the no-data notification.
			if(resp.getGs().size() <= 0){
				//显示 nofragmeent
				getReference().resultFragment = new NotificationFragment(NotificationFragment.TYPE_NO_DATA,getReference());
				getReference().getSupportFragmentManager().beginTransaction().replace(R.id.container, getReference().resultFragment).commitAllowingStateLoss();
			} 
			// Both lists are cleared under the lock; allGroups is refilled after it is released.
			synchronized (getReference().filteredGroups) {
			getReference().filteredGroups.clear();
			getReference().allGroups.clear();
			getReference().filteredGroups.addAll(resp.getGs());
			}
			getReference().allGroups.addAll(resp.getGs());
			getReference().groupAdapter.notifyDataSetChanged();
			getReference().listView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFailure(final int statusCode, final Header[] headers,final byte[] responseBody, final Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Closes the dialog opened in onStart, but only while it is still showing.
			if (getReference().loadingDialog != null && getReference().loadingDialog.isShowing())
				getReference().loadingDialog.dismiss();
		}
	}

	@Override
	public void onRetry() {
		// Sends the same request as loadGroups with a new handler, so the loading dialog and the
		// notification handling run again.
		if(AppState.currentCorp.getCorpId()!=null && !AppState.currentCorp.getCorpId().equals(""))
			EventRequest.requestUserGroups(this,String.valueOf(AppState.currentCorp.getCorpId()),new GroupsResponseHandler(this));
	}

	@Override
	public void onEmpty() {
		// Reached through the OnEmptyListener that initViews registers on the adapter.
		emptyView.setVisibility(View.VISIBLE);
	}
}
