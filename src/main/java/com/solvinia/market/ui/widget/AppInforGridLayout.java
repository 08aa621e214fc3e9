/*
 * Shows one page of app icons in a grid and turns a tap on an icon into a screen launch chosen by
 * the app's name. The list constructor inflates the grid layout and binds an AppGridAdapter over
 * the given list, and the click handler reads that same list by position. A tap does nothing until
 * setFragment has supplied a fragment attached to an activity and AppState.currentCorp is set.
 * Before choosing a screen, each tap updates the adapter's case time for that item and writes "0"
 * to a per-app preference entry.
 */
package com.solvinia.market.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solvinia.android.app.AppConfig;
import com.solvinia.android.app.UserSession;
import com.solvinia.chat.ui.adapter.AppGridAdapter;
import com.solvinia.chat.util.PreferenceStore;
import com.solvinia.common.config.AppState;
import com.solvinia.oa.annoucement.activity.ActAnnList;
import com.solvinia.oa.approve.activity.ActSolviniaApproveMain;
import com.solvinia.oa.approve.bean.AppInfo;
import com.solvinia.oa.checkin.activity.ActPunchMain;
import com.solvinia.oa.costcontrol.activity.AppApproval;
import com.solvinia.oa.diary.activity.AppDiary;
import com.solvinia.oa.joint.activity.AppJoint;
import com.solvinia.oa.pwp.activity.CalendarDayActivity;
import com.solvinia.oa.task.activity.TaskActivity;
import com.huhoochat.R;

import java.util.List;

public class AppInforGridLayout extends RelativeLayout {

	protected Context context;
    private List<AppInfo> appInfos;
    private GridView gridView;
    
    private LayoutInflater inflater;
    private ViewGroup rootView;
    private Fragment fragment;
    
    AppGridAdapter adapter;
	
	/**
	 * Only the list constructor below inflates the layout and builds the grid; this one leaves the
	 * grid and adapter null, so refreshAdapter does nothing on such an instance.
	 */
	public AppInforGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public AppInforGridLayout(Context context, List<AppInfo> appInfos) {
		super(context);
		inflater = LayoutInflater.from(context);
        // Inflating with this view as root attaches the layout to it and returns this view, so
        // initGridView must run afterwards to find the grid inside it.
        rootView = (ViewGroup)inflater.inflate(R.layout.app_infor_gv, this);
        this.appInfos = appInfos;
        initGridView();
	}
	
	private void initGridView(){
		gridView = (GridView) rootView.findViewById(R.id.gridview_office);
		adapter = new AppGridAdapter(getContext(),appInfos);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The handler starts activities and opens preferences through the fragment's
				// activity, so a tap before setFragment, or after the fragment has detached, is
				// ignored.
				if(null == fragment || null==fragment.getActivity()){
					return;
				}
				// The preference key and most branches below read the current corp's id, so
				// without a corp the tap is dropped.
				if(null == AppState.currentCorp){
					return;
				}
				if(null != adapter){
					adapter.updateAppCaseTime(position);
				}
				
				String aName = appInfos.get(position).getAppName();
				PreferenceStore store = PreferenceStore.getInstance(fragment.getActivity());
				// The key joins the corp id, the selected corp id and the app id as text, e.g. 12,
				// 34 and 5 give "12345"; the value is reset on every accepted tap, before the name
				// is checked.
				store.putString(""+AppState.currentCorp.getCorpId()+AppState.selectedCorpId+String.valueOf(appInfos.get(position).getAppId()), "0");
				
				// The name alone picks the target: the three approval variants share one screen,
				// and these branches pass cid and wid as strings and play the same slide-in
				// transition.
				if(aName.equals("审批")||"审批Ⅱ".equals(aName)||"审批Ⅲ".equals(aName)){
					Intent intent = new Intent(fragment.getActivity(),ActSolviniaApproveMain.class);
					intent.putExtra("cid", String.valueOf(AppState.currentCorp.getCorpId()));
					intent.putExtra("wid", String.valueOf(AppState.selectedCorpId));
					fragment.getActivity().startActivity(intent);
					fragment.getActivity().overridePendingTransition(R.anim.transition_in_from_right, R.anim.transition_out_to_left);
				}else if("任务".equals(aName)){
					fragment.getActivity().startActivity(new Intent(fragment.getActivity(), TaskActivity.class));
					fragment.getActivity().overridePendingTransition(R.anim.transition_in_from_right, R.anim.transition_out_to_left);
				}else if("协同".equals(aName)){
					Intent intent = new Intent(fragment.getActivity(),AppJoint.class);
					intent.putExtra("cid", String.valueOf(AppState.currentCorp.getCorpId()));
					intent.putExtra("wid", String.valueOf(AppState.selectedCorpId));
					fragment.getActivity().startActivity(intent);
					fragment.getActivity().overridePendingTransition(R.anim.transition_in_from_right, R.anim.transition_out_to_left);
				}else if("日志".equals(aName)){
					Intent intent = new Intent(fragment.getActivity(),AppDiary.class);
					intent.putExtra("cid", String.valueOf(AppState.currentCorp.getCorpId()));
					intent.putExtra("wid", String.valueOf(AppState.selectedCorpId));
					fragment.getActivity().startActivity(intent);
					fragment.getActivity().overridePendingTransition(R.anim.transition_in_from_right, R.anim.transition_out_to_left);
				}else if("公告".equals(aName)){
					Intent intent = new Intent(fragment.getActivity(),ActAnnList.class);
					intent.putExtra("cid", String.valueOf(AppState.currentCorp.getCorpId()));
					intent.putExtra("wid", String.valueOf(AppState.selectedCorpId));
					fragment.getActivity().startActivity(intent);
					fragment.getActivity().overridePendingTransition(R.anim.transition_in_from_right, R.anim.transition_out_to_left);
				}else if("日程".equals(aName)){
					Intent intent = new Intent(fragment.getActivity(),CalendarDayActivity.class);
					intent.putExtra("cid", String.valueOf(AppState.currentCorp.getCorpId()));
					intent.putExtra("wid", String.valueOf(AppState.selectedCorpId));
					fragment.getActivity().startActivity(intent);
					fragment.getActivity().overridePendingTransition(R.anim.transition_in_from_right, R.anim.transition_out_to_left);
				}else if ("考勤".equals(aName)) {
					Intent intent = new Intent(fragment.getActivity(), ActPunchMain.class);
					// Here cid and wid are put without String.valueOf, so the extras keep the
					// types of getCorpId() and selectedCorpId and the attendance screen must read
					// them with matching getters; the cost branch does the same.
					intent.putExtra("cid", AppState.currentCorp.getCorpId());
					intent.putExtra("wid", AppState.selectedCorpId);
					fragment.getActivity().startActivity(intent);
					fragment.getActivity().overridePendingTransition(R.anim.transition_in_from_right, R.anim.transition_out_to_left);
				} else if("CRM".equals(aName)){
					// CRM goes through the adapter's launchApp with a package name, a bundle and a
					// download address built from AppConfig; the bundle carries the session
					// account and password, the corp id and the case id of the app looked up by
					// name in AppState.appInfos.
					Bundle b = new Bundle();
					b.putString("account", UserSession.getInstance().getAccount());
					b.putString("password", UserSession.getInstance().getPassword());
					if(AppState.currentCorp != null){
						b.putLong("key_corp_id", AppState.currentCorp.getCorpId());
						b.putLong("key_case_id", AppState.appInfos.get(aName).getAppCaseId());
					}
					adapter.launchApp(fragment.getActivity(), "com.solvinia.droid.crm", b, AppConfig.getDownloadPath()+"/client/download/android/SolviniaCRM.apk");
					fragment.getActivity().overridePendingTransition(R.anim.transition_in_from_right, R.anim.transition_out_to_left);
				}else if("成本".equals(aName)){
					Intent intent = new Intent(fragment.getActivity(),AppApproval.class);
					intent.putExtra("cid", AppState.currentCorp.getCorpId());
					intent.putExtra("wid", AppState.selectedCorpId);
					fragment.getActivity().startActivity(intent);
					fragment.getActivity().overridePendingTransition(R.anim.transition_in_from_right, R.anim.transition_out_to_left);
				}else{
					// Any other name only shows a short toast, though the preference entry above
					// has already been reset.
					Toast.makeText(fragment.getActivity(), "该功能尚未开通", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Pages get the fragment at construction, so AppInforPagerLayout calls this right after
	 * building each page.
	 */
	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
		
	}
	
	/**
	 * 刷新
	 */
	public void refreshAdapter(){
		// Redraws the grid from the list it already holds; refreshPages in AppInforPagerLayout
		// calls this for every page.
		if(null != adapter){
			adapter.notifyDataSetChanged();
		}
	}
}
