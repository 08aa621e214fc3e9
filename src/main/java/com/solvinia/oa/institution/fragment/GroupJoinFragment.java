/*
 * Shows one group's name and members in an expanding grid and lets the user apply to join that
 * group. setGroup must be called before onActivityCreated, which reads the group's id to build the
 * GroupMemberFetcher. Fetched members come in through addMembers, which appends them and messages
 * a main-thread handler; the handler pushes the whole list to the adapter and swaps the loading
 * layout for the grid. The join button sends an apply request, and its response handler either
 * shows a toast or, on code "701", opens a chat screen for the group.
 */
package com.solvinia.oa.institution.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvinia.android.ui.AdapterFragment;
import com.solvinia.android.ui.GridFragment;
import com.solvinia.android.view.ExpandableHeightGridView;
import com.solvinia.chat.bean.Conversation;
import com.solvinia.chat.bean.GroupMemberInfo;
import com.solvinia.chat.bean.group.Group;
import com.solvinia.chat.ui.activity.ActSolviniaChat;
import com.solvinia.chat.ui.adapter.GroupMemberAdapter;
import com.solvinia.common.config.AppState;
import com.solvinia.common.util.JsonUtils;
import com.solvinia.oa.common.http.HttpResponseHandlerFragment;
import com.solvinia.oa.institution.bean.InstitutionJoinGroupRes;
import com.solvinia.oa.institution.picker.GroupMemberFetcher;
import com.solvinia.oa.institution.request.EventRequest;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GroupJoinFragment extends GridFragment implements
		View.OnClickListener {
	private Group group;

	/**
	 * Holds only this group's id and is the list handed to GroupMemberFetcher.
	 */
	private List<Long> groupIds = new ArrayList<Long>();

	private GroupMemberFetcher presenter;

	private GroupMemberAdapter memberAdapter;

	private Handler handler;

	private RelativeLayout loadingLayout;

	/**
	 * Accumulates every batch passed to addMembers; the handler always hands the full accumulated
	 * list to the adapter.
	 */
	private List<GroupMemberInfo> members = new ArrayList<GroupMemberInfo>();

	private ExpandableHeightGridView memberGrid;

	private TextView groupNameView;

	private Button joinButton;

	@Override
	protected android.widget.BaseAdapter createAdapter(AdapterView adapterView) {
		// Goes through the lazy getter, so the base class and this fragment share one adapter
		// instance.
		return getMemberAdapter((ExpandableHeightGridView) adapterView);
	}

	@Override
	protected void onAdapterViewReady(AdapterView adapterView) {
		setupGridView((ExpandableHeightGridView) adapterView);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Both lists are emptied first so that running this again on the same fragment instance
		// does not repeat ids or members.
		groupIds.clear();
		members.clear();
		groupIds.add(group.getGroupId());
		presenter = new GroupMemberFetcher(this, groupIds);

		// A Handler created here is bound to the main thread's looper, so addMembers can be called
		// from another thread while view changes still run on the UI thread.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				AdapterFragment.replaceAll(members, memberAdapter);
				memberGrid.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);

			};
		};

	}

	@Override
	protected void setUpView(View rootView) {
		super.setUpView(rootView);
		  setBackButton(rootView.findViewById(R.id.id_back));
	        
	        TextView tvTitle = ((TextView) rootView.findViewById(R.id.id_title));
	        tvTitle.setText(R.string.institution_groups);
		groupNameView = ((TextView) rootView.findViewById(R.id.tv_group_name));
		joinButton = ((Button) rootView.findViewById(R.id.btn_join));
		joinButton.setOnClickListener(this);
		loadingLayout = (RelativeLayout) rootView
				.findViewById(R.id.rl_loading);
		memberGrid = ((ExpandableHeightGridView) rootView
				.findViewById(R.id.id_group_member));
		// Runs after groupNameView is assigned; if no group is set yet, nothing is written to the
		// label.
		showGroupName();

	};

	/**
	 * Called from onAdapterViewReady; it runs the base setup, lets the grid take its full height
	 * through setExpanded, and attaches the item click listener.
	 */
	protected void setupGridView(ExpandableHeightGridView gridView) {
		super.onAdapterViewReady(gridView);
		gridView.setExpanded(true);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the tapped member from the base class adapter, cast to GroupMemberAdapter.
				GroupMemberInfo contact = ((GroupMemberAdapter) getAdapter())
						.getItem(position);
				if (contact != null) {
				}
			}
		});
	}

	/**
	 * Creates the adapter on the first call and returns that same instance on every later call.
	 */
	protected GroupMemberAdapter getMemberAdapter(ExpandableHeightGridView gridView) {
		if (memberAdapter == null) {
			memberAdapter = new GroupMemberAdapter(getActivity());
		}
		return memberAdapter;
	};

	@Override
	protected int getInflateLayout() {
		return R.layout.oa_frag_institution_group_join_page;
	}

	@Override
	protected int getAdapterViewId() {
		return R.id.id_group_member;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public Group getGroup() {
		return group;
	}

	private void showGroupName() {
		if (group != null) {
			groupNameView.setText(group.getName());
		}
	}

	/**
	 * Copies only the new name onto the held group instead of replacing the object, then refreshes
	 * the label. A null argument is ignored, and with no held group the label stays as it was.
	 */
	public void updateGroup(Group group) {
		if (group != null) {
			if (this.group != null) {
				this.group.setName(group.getName());
			}
			showGroupName();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_join:
			// The request is sent only when the current corp has a non-null, non-empty id and the
			// fragment is attached to an activity; otherwise the click does nothing.
			if(AppState.currentCorp.getCorpId() != null && !AppState.currentCorp.getCorpId().equals("") && getActivity() != null){
				// The last argument is the current time in whole seconds, for example 12345 ms
				// becomes "12".
				EventRequest.applyJoinGroup(getActivity(), String.valueOf(AppState.currentCorp.getCorpId()), String.valueOf(group.getGroupId())
		        		, group.getName(), group.getLogo(),String.valueOf(System.currentTimeMillis()/1000l), new GroupJoinResponseHandler(this));
			}
			
			break;
		}
		
	}
	
	/**
	 * Static nested class, so it keeps no implicit reference to the fragment; it reaches the
	 * fragment through getFragment, using the target given to the constructor.
	 */
	static class GroupJoinResponseHandler extends HttpResponseHandlerFragment<GroupJoinFragment> {

        public GroupJoinResponseHandler(GroupJoinFragment target) {
            super(target);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Json转换为对象
            InstitutionJoinGroupRes joinRes = JsonUtils.fromJson(new String(responseBody), InstitutionJoinGroupRes.class);

            // If parsing yields null, no toast or navigation happens.
            if (joinRes != null) {
                // A result of "1" after trimming whitespace takes the fixed success toast; any
                // other result is checked first by code and then by message.
                if (joinRes.getResult().trim().equals("1")) {
                    getFragment().showShortToast("申请成功");
                } else {
                	
                	// Code "701" opens the chat screen for this group instead of showing a toast,
                	// using chat type 2, group type 3 and the "conversation" extra.
                	if(joinRes.getCode().equals("701")){
                		Conversation conversation = new Conversation();
                		conversation.setChatType(2);
                		conversation.setTargetId(getFragment().group.getGroupId());
                		conversation.setTargetName(getFragment().group.getName());
                		conversation.setGroupType(3);
                		Intent intent = new Intent(getFragment().getActivity(), ActSolviniaChat.class);
                		intent.putExtra("conversation", conversation);
                		getFragment().startActivity(intent);
                	}else if(joinRes.getMessage().contains("审核")){
                		// Reached when the message contains the fixed keyword; the server's own
                		// text is shown, and any other reply falls to the fixed failure toast.
                		getFragment().showShortToast(joinRes.getMessage());
                	}else{
                		getFragment().showShortToast("申请失败");
                	}
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // 获取失败
            getFragment().showShortToast("申请失败");
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }
	
	/**
	 * Needs the handler created in onActivityCreated, so it can only be called after that step.
	 */
	public void addMembers(List<GroupMemberInfo> extendObject) {
		this.members.addAll(extendObject);
		handler.sendEmptyMessage(0);
	}

	public boolean isMemberListHidden() {
		return false;
	}

	

}
