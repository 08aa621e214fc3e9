/*
 * Builds the contact list used for forwarding. With a corp id above zero, it loads that company's
 * workers and shows them in sections. Otherwise it chains three loaders: all workers, then corps,
 * then rosters. The corp rows drive a filter that drops workers missing from a stored visible-id
 * list, and the roster rows add users not already present before the merged list is shown. The
 * public static workers list outlives this presenter and can be seeded from
 * CreateGroupPresenter.workerList, so a filled list skips the loaders entirely.
 */
package com.solvinia.chat.ui.group;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.app.UserSession;
import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.android.ui.controller.LoaderController;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.chat.bean.RosterInfo;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.bean.chat.GetInstitutionVisibleRes;
import com.solvinia.chat.bean.corp.Corp;
import com.solvinia.chat.bean.roster.Roster;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.ui.fragment.WorkerListFragment2;
import com.solvinia.chat.util.PreferenceStore;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ForwardContactPresenter extends LoaderController<WorkerListFragment2> {

	//员工
	public static List<WorkerInfo> workers = new ArrayList<WorkerInfo>();
	/**
	 * Holds corps from the last non-empty corps load; an empty load keeps the previous contents.
	 */
	private List<Corp> corps = new ArrayList<Corp>();
	/**
	 * Replaced on each roster load and read by addRosterWorkers.
	 */
	private List<Roster> rosters = new ArrayList<Roster>();

	@Override
	public void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);

		// Loading starts on every state restore, so the cache-or-loader choice runs again each
		// time.
		loadWorkers();

	}

	protected void loadWorkers() {
		if (getFragment().getCorpId()>0) {
			initLoader(R.id.id_loader_worker_info_forward, null, workerCallbacks);
		} else {
			// A filled static list from an earlier run is shown as is, without the corp filter or
			// roster merge; with a corp id this cache is never used.
			if (workers.size()>0) {
				getFragment().showSectionedWorkers(workers, (Map) null);
			} else if(CreateGroupPresenter.workerList.size()>0){
				// addAll copies the group-creation entries into workers, so the two lists stay
				// separate objects.
				workers.addAll(CreateGroupPresenter.workerList);
				getFragment().showSectionedWorkers(workers, (Map) null);
			} else {
				initLoader(R.id.id_loader_worker_info_forward, null, workerCallbacks);
			}
		}
		
	}

	//员工
	protected LoaderManager.LoaderCallbacks<Cursor> workerCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id,
				Bundle args) {
			Loader<Cursor> loader = null;
			if (getFragment().getCorpId()>0) {
				loader = new CursorLoader(getContext(),
						ChatUris.WORKER_USER_URI, null, "_corp_id=?",
						new String[]{String.valueOf(getFragment().getCorpId())}, "case when _pinyin = '#' then 1 else 0 end, _pinyin ASC");
			}else{
				// The subquery keeps the lowest _id per _w_user_id, so a user in several companies
				// appears once; the current user id is concatenated as a number to exclude that
				// user.
				String selection = "_id in (select min(_id) from _workers group by _w_user_id) and _w_user_id is not null and _w_user_id != "+UserSession.getInstance().getUserId();
				loader = new CursorLoader(getContext(),
						ChatUris.WORKER_USER_URI, null, selection, null, "case when _pinyin = '#' then 1 else 0 end, _pinyin ASC");
			}
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// Only the all-workers path assigns workers; the corp path shows its cursor directly,
			// so the unknown scan below still walks the static list.
			if (getFragment().getCorpId()==0) {
				workers = readWorkers(data);
				// The corps loader starts only after workers is assigned, so the filter in
				// corpCallbacks works on this load.
				initLoader(R.id.id_loader_corps_froward, null, corpCallbacks);
			} else {
				showWorkerSections(data);
			}
			
			List<Long> unknown = new ArrayList<Long>();
			for (WorkerInfo worker : workers) {
				// Workers with user id 0 are skipped because there is no user to fetch.
				if (worker.isNoUserInfo() && worker.getUserId() != 0) {
					unknown.add(worker.getUserId());
				}
			}

			if (!unknown.isEmpty()) {
				ProcessorRegistry
						.getOrCreateProcessor(UserInfoProcessor.class)
						.getUserInfos(unknown, null);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

		}
		
	};
	
	private LoaderManager.LoaderCallbacks<Cursor> corpCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id,
				Bundle args) {
			return new CursorLoader(getFragment().getActivity(),
					ChatUris.CORPS_URI, null, null, null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			List<Corp> foundCorps = BaseBeanDB.readListFromCursor(data, new Corp());
			if(foundCorps.size()>0){
				corps.clear();
				corps.addAll(foundCorps);
			}
			//移除不在企业可查看名单中的联系人
			List<Corp> corpList = new ArrayList<Corp>();
			for(int i=0; i<corps.size(); i++){
				// Corps of type 1 are left out of corpList, so their workers are never removed by
				// this filter.
				if(corps.get(i).getCorpType() !=1){
					corpList.add(corps.get(i));
				}
			}
			String [] visibleWs;
			if(corpList.size() > 0 && workers.size() > 0){
				Iterator<WorkerInfo> it = workers.iterator();
				while(it.hasNext()){
					WorkerInfo worker = it.next();
					// Looked up for every worker, even one whose corp is not in corpList.
					visibleWs = getVisibleWorkerIds(worker.getCorpId());
					for(int i=0; i<corpList.size(); i++)
						if(worker.getCorpId() == corpList.get(i).getCorpId() && visibleWs != null && visibleWs.length > 0){
							boolean existW = false;
							for(int j=0; j<visibleWs.length; j++)
								if(worker.getWorkerid() == Long.parseLong(visibleWs[j]) && worker.getUserId() != UserSession.getInstance().getUserId()){//可查看联系人中含有该联系人，且不是自己
									existW = true;
									break;
								}
							if(!existW){
								it.remove();
							}
						}
				}
			}
			
			// Rosters load only after filtering, so the merge in addRosterWorkers sees the filtered
			// list.
			initLoader(R.id.id_loader_rosters_forward, null, rosterCallbacks);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};
	
	private LoaderManager.LoaderCallbacks<Cursor> rosterCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public Loader<Cursor> onCreateLoader(int id,
				Bundle args) {
			return new CursorLoader(getContext(),
					ChatUris.ROSTERS_URI, null, null, null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			rosters = BaseBeanDB
					.readListFromCursor(data, new Roster());
			addRosterWorkers();
		
			List<Long> rosterIds = new ArrayList<Long>();
			for (Roster roster : rosters) {
				// Roster users without cached info are requested in one batch; the reply is not
				// awaited here.
				if (roster.isNoUserInfo()) {
					rosterIds.add(roster.getUserId());
				}
			}
			if (!rosterIds.isEmpty()) {
				ProcessorRegistry
						.getOrCreateProcessor(UserInfoProcessor.class)
						.getUserInfos(rosterIds, null);
			}
			
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			
		}
	};

	protected List<WorkerInfo> readWorkers(Cursor cursor) {
		return BaseBeanDB.readListFromCursor(cursor, new WorkerInfo());

	}
	
	protected List<WorkerInfo> showWorkerSections(Cursor cursor) {
		HashMap<String, Integer> sections = new HashMap<String, Integer>();
		List<WorkerInfo> workerUsers = BaseBeanDB.readListSectionFromCursor(cursor,
				new WorkerInfo(), sections);
		getFragment().showWorkers(workerUsers,
				sections);
		 
		return workerUsers;
	}
	
	//取得可查看的联系人
	public String [] getVisibleWorkerIds(Long corpId){
		// The preference key is "ins" followed by the corp id, e.g. corp 12 reads "ins12".
		String visibleJson = PreferenceStore.getInstance(AppContextHolder.getAppContext()).getString("ins"+corpId);
    	// Defaults to an empty array, so a corp with no stored JSON yields no ids and the caller
    	// keeps its workers.
    	String [] visibleWIds = new String [] {};
    	if(visibleJson != null){
    		GetInstitutionVisibleRes institutionVisibleRes = JsonUtil.fromJson(visibleJson, GetInstitutionVisibleRes.class);
        	if(institutionVisibleRes.getExtendObject() != null){
        		// getWids may itself be null, which the caller also treats as no filtering.
        		visibleWIds = institutionVisibleRes.getExtendObject().getWids();
        	}
    	}
    	return visibleWIds;
	}
	
	public void addRosterWorkers() {
		
		// Worker user ids are gathered so removeAll can drop roster users already listed, e.g.
		// workers [5, 7] and rosters [7, 9] leave [9].
		List<Long> workerIds = new ArrayList<Long>();
		List<Long> rosterIds = new ArrayList<Long>();
		
		if(rosters!=null&&rosters.size()>0){

			List<RosterInfo> rosterInfos = toRosterInfos(rosters);
			
			for(int i=0; i<workers.size(); i++){
				workerIds.add(workers.get(i).getUserId());
			}
			for(int i=0; i<rosterInfos.size(); i++){
				// Entries without a Roster object add no id.
				if(rosterInfos.get(i).getRoster()!=null){
					rosterIds.add(rosterInfos.get(i).getRoster().getRosterUserId());
				}
			}
			
			rosterIds.removeAll(workerIds);
			if (rosterIds.size()>0) {
				for(int i=0; i<rosterIds.size(); i++){
					for(int j=0; j<rosterInfos.size(); j++){
						// For each remaining id, the first matching RosterInfo is copied into a
						// new WorkerInfo with its name, avatar and section fields, and appended.
						if(rosterIds.get(i)==rosterInfos.get(j).getRoster().getRosterUserId()){
							WorkerInfo workerInfo = new WorkerInfo();
							workerInfo.setUserId(rosterInfos.get(j).getRoster().getRosterUserId());
							workerInfo.setUserAvatar(rosterInfos.get(j).getRoster().getUserAvatar());
							workerInfo.setFullname(rosterInfos.get(j).getRoster().getRosterDisplayName());
							workerInfo.setNamePinying(rosterInfos.get(j).getNamePinying());
							workerInfo.setSectionText(rosterInfos.get(j).getSectionText());
							workerInfo.setSectionType(rosterInfos.get(j).getSectionType());
							workers.add(workerInfo);
							break;
						}
					}
				}
			}
		}
		// Runs even when no roster was merged, so this is the display step that ends the worker,
		// corp and roster chain.
		getFragment().showSectionedWorkers(workers, (Map) null);
	}
	
	public List<RosterInfo> toRosterInfos(List<Roster> rosters){
		return RosterInfo.transformFromRosterList(rosters);
	}
	
}
