/*
 * Shows one day's team attendance exceptions as a list split into three groups, each a title row
 * followed by record rows. onResume fetches team records through CheckInApi when the permission
 * flag is set and all three display lists are empty. onDateSelected fetches again for a chosen day
 * of the current month and stores that day in selectedDate, so later resumes ask for the same day;
 * before any choice the empty string is sent. DepartRecordsCallback copies the three record lists
 * from the protobuf reply into fields, toggles the header's no-data text and calls
 * refreshSections, which rebuilds the grouped rows and hands them to the adapter.
 */
package com.solvinia.oa.checkin.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvinia.android.ui.ControlFragment;
import com.solvinia.android.util.CollectionUtils;
import com.solvinia.android.util.Logger;
import com.solvinia.common.config.AppState;
import com.solvinia.common.util.DateUtil;
import com.solvinia.common.util.ProtoUtils;
import com.solvinia.oa.checkin.api.CheckInApi;
import com.solvinia.oa.checkin.bean.DepartPunchRecordInfo;
import com.solvinia.oa.checkin.widget.DateSelectDialog;
import com.solvinia.oa.checkin.widget.DepartPunchRecordAdapter;
import com.solvinia.oa.common.http.OaHttpResponseHandler;
import com.huhoochat.R;

import solvinia.protobuf.oa.kq.PhpKq.PBFetchTeamKqRecordsResp;
import solvinia.protobuf.oa.kq.PhpKq.PBFetchTeamKqRecordsResp.Record;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;

public class DepartPunchRecordFragment extends ControlFragment implements DateSelectDialog.DateSelectListener {
	private ListView listView;
	private TextView dateText;
	private TextView noDataIndicator;
	private DepartPunchRecordAdapter departAdapter;
	/**
	 * Display lists, one per group; each holds a title row followed by its record rows, or nothing
	 * when that group has no records. onResume reads all three empty as "nothing loaded yet".
	 */
	private List<DepartPunchRecordInfo> notPunchedItems = new ArrayList<DepartPunchRecordInfo>();
	private List<DepartPunchRecordInfo> lateOrEarlyItems = new ArrayList<DepartPunchRecordInfo>();
	private List<DepartPunchRecordInfo> outsidePunchItems = new ArrayList<DepartPunchRecordInfo>();
	
	/**
	 * Set by the hosting pager before the page resumes; while false, onResume logs and never
	 * fetches.
	 */
	private boolean canViewDepartment;
	
	/** Date string of the day last chosen in the dialog; empty until a day is chosen. */
	private String selectedDate = "";
	
	/**
	 * Raw records from the latest parsed reply; onSuccess clears and refills all three before
	 * passing them to refreshSections.
	 */
	List<PBFetchTeamKqRecordsResp.Record> absentRecords = new ArrayList<PBFetchTeamKqRecordsResp.Record>();
	List<PBFetchTeamKqRecordsResp.Record> abnormalRecords = new ArrayList<PBFetchTeamKqRecordsResp.Record>();
	List<PBFetchTeamKqRecordsResp.Record> outplaceRecords = new ArrayList<PBFetchTeamKqRecordsResp.Record>();
	
	public void setCanViewDepartment(boolean canViewDepartment){
		this.canViewDepartment = canViewDepartment;
	}
	
	@Override
	protected int getInflateLayout() {
		return R.layout.common_listview;
	}

	@Override
	protected void setUpView(View rootView) {
		listView = (ListView) rootView.findViewById(R.id.brief_listview);
		// Must run after listView is assigned, because it adds the header to it.
		setupHeader();
		
		departAdapter = new DepartPunchRecordAdapter(getActivity());
		// The header is added before setAdapter, which older Android versions require for
		// addHeaderView.
		listView.setAdapter(departAdapter);

	}
	
	private void setupHeader() {
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.oa_depart_punch_record_list_header, null);
		dateText = (TextView) header.findViewById(R.id.tv_date);
		noDataIndicator = (TextView) header.findViewById(R.id.no_data_indicator);
		dateText.setText(formatTodayTitle());
		listView.addHeaderView(header);
		// The whole header row, not only the date text, opens the day picker.
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDateDialog();
			}
		});
	}
	
	private String formatTodayTitle() {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		// Calendar months are zero-based, so one is added; for the fifth of March this builds
		// "3月5日 " followed by DateUtil's weekday text for that day.
		int month = cal.get(Calendar.MONTH) + 1;
		int today = cal.get(Calendar.DAY_OF_MONTH);
		return month + "月" + today + "日 " + DateUtil.getWeekDay(year, month, today);
	}
	
	private void showDateDialog() {
		DateSelectDialog dialog = new DateSelectDialog(getActivity(), this);
		dialog.show();
	}
	@Override
	public void onResume() {
		super.onResume();
		if(!canViewDepartment){
			Logger.log("ZLOVE", "没有查看部门考勤记录的权限");
			return;
		}
		// Only fetches when nothing is shown, so returning to the page keeps the loaded day; a
		// reply with no records leaves the lists empty, so each later resume fetches again.
		if(CollectionUtils.isEmpty(notPunchedItems) && CollectionUtils.isEmpty(lateOrEarlyItems) && CollectionUtils.isEmpty(outsidePunchItems))
			CheckInApi.fetchTeamRecords(AppState.currentCorp.getCorpId(), AppState.selectedCorpId, selectedDate, new DepartRecordsCallback());
	}

	private void refreshSections(List<PBFetchTeamKqRecordsResp.Record> absentRecords
			, List<PBFetchTeamKqRecordsResp.Record> abnormalRecords
			, List<PBFetchTeamKqRecordsResp.Record> outplaceRecords) {
		// Cleared first so a second reply replaces the groups instead of appending to them.
		notPunchedItems.clear();
		lateOrEarlyItems.clear();
		outsidePunchItems.clear();
		
		// section type 1 is a group title, 0 a record row
		if (!CollectionUtils.isEmpty(absentRecords)) {
			DepartPunchRecordInfo title = new DepartPunchRecordInfo();
			title.setSectionText("未打卡");
			title.setSectionType(1);
			notPunchedItems.add(title);
			
			for (Record r : absentRecords) {
				DepartPunchRecordInfo info = new DepartPunchRecordInfo();
				info.setSectionType(0);
				info.setRecord(r);
				notPunchedItems.add(info);
			}
		}
		
		
		
		if (!CollectionUtils.isEmpty(abnormalRecords)) {
			DepartPunchRecordInfo title = new DepartPunchRecordInfo();
			title.setSectionText("迟到早退");
			title.setSectionType(1);
			lateOrEarlyItems.add(title);
			
			for (Record r : abnormalRecords) {
				DepartPunchRecordInfo info = new DepartPunchRecordInfo();
				info.setSectionType(0);
				info.setRecord(r);
				lateOrEarlyItems.add(info);
			}
		}
		
		if (!CollectionUtils.isEmpty(outplaceRecords)) {
			DepartPunchRecordInfo title = new DepartPunchRecordInfo();
			title.setSectionText("外出打卡");
			title.setSectionType(1);
			outsidePunchItems.add(title);
			
			for (Record r : outplaceRecords) {
				DepartPunchRecordInfo info = new DepartPunchRecordInfo();
				info.setSectionType(0);
				info.setRecord(r);
				outsidePunchItems.add(info);
			}
		}
		
		// The three groups go to the adapter in this order, then resetGroupEnds runs before
		// notifyDataSetChanged so the adapter sees the new group sizes when it redraws.
		departAdapter.setFirstGroup(notPunchedItems);
		departAdapter.setSecondGroup(lateOrEarlyItems);
		departAdapter.setThirdGroup(outsidePunchItems);
		departAdapter.resetGroupEnds();
		departAdapter.notifyDataSetChanged();
	}
	
	

	@Override
	public void onDateSelected(int dayPos, String dateStr) {
		// Year and month always come from the current date, so dayPos is read as a day of this
		// month; the result is year-MM-dd with zero padding, e.g. month 3 and dayPos 5 give year +
		// "-03-05", month 11 and dayPos 12 give year + "-11-12".
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		String playrod = "";
		if (month < 10) {
			if (dayPos < 10) {
				playrod = year + "-0" + month + "-0" + dayPos;
			} else {
				playrod = year + "-0" + month + "-" + dayPos;
			}
			
		} else {
			if (dayPos < 10) {
				playrod = year + "-" + month + "-0" + dayPos;
			} else {
				playrod = year + "-" + month + "-" + dayPos;
			}
		}
		// When the dialog reports its today label, the header shows the same formatted title as on
		// first display; any other label is shown as the dialog gave it.
		if(dateStr.equals("今天")){
			dateText.setText(formatTodayTitle());
		}else{
			dateText.setText(dateStr);
		}
		selectedDate = playrod;
		CheckInApi.fetchTeamRecords(AppState.currentCorp.getCorpId(), AppState.selectedCorpId, playrod, new DepartRecordsCallback());
	}

	class DepartRecordsCallback extends OaHttpResponseHandler{
		@Override
		public void onStart() {
			super.onStart();
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			// A null body or a reply that fails to parse changes nothing, so the previous day's
			// rows stay on screen.
			if (responseBody != null) {
				PBFetchTeamKqRecordsResp resp = ProtoUtils.parseResponse(responseBody, PBFetchTeamKqRecordsResp.class);
				if (resp != null) {
					absentRecords.clear();
					abnormalRecords.clear();
					outplaceRecords.clear();
					
					absentRecords.addAll(resp.getAbsentListList());
					abnormalRecords.addAll(resp.getAbnormalListList());
					outplaceRecords.addAll(resp.getOutplaceListList());
					
					// The indicator lives in the list header, so it stays visible above an empty
					// list.
					if (CollectionUtils.isEmpty(absentRecords) && CollectionUtils.isEmpty(abnormalRecords) && CollectionUtils.isEmpty(outplaceRecords)) {
						noDataIndicator.setVisibility(View.VISIBLE);
						noDataIndicator.setText("暂无异常打卡记录");
					} else {
						noDataIndicator.setVisibility(View.GONE);
						noDataIndicator.setText("暂无异常打卡记录");
					}
					// Passes the fields themselves; refreshSections only reads them.
					refreshSections(absentRecords, abnormalRecords, outplaceRecords);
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
