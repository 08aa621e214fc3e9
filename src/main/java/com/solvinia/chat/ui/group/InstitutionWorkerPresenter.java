/*
 * Loads an institution's workers into WorkerListFragment in one of two modes, chosen by the stored
 * "workcontrol" preference. Without that value it acts as a plain worker list: one cursor loader
 * whose rows are sectioned by the reader and pushed to the fragment. With a value set, it first
 * reads the corp's visible worker ids from preferences and loads the roster. The roster load
 * records the roster user ids and only then starts the worker loader, so the mode "0" filter in
 * buildWorkerList sees both id lists. After each load, user ids with no local profile are sent to
 * UserInfoProcessor.
 */
package com.solvinia.chat.ui.group;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.solvinia.android.app.ProcessorRegistry;
import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.android.db.BeanDao;
import com.solvinia.android.ui.controller.LoaderController;
import com.solvinia.android.util.JsonUtil;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.bean.WorkerInfo;
import com.solvinia.chat.bean.chat.GetInstitutionVisibleRes;
import com.solvinia.chat.bean.roster.Roster;
import com.solvinia.chat.processor.UserInfoProcessor;
import com.solvinia.chat.provider.ChatUris;
import com.solvinia.chat.ui.fragment.WorkerListFragment;
import com.solvinia.chat.util.PreferenceStore;
import com.huhoochat.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class InstitutionWorkerPresenter extends LoaderController<WorkerListFragment> {
	
	private String workControlMode;
	
	/**
	 * Orders workers by the first character of their pinyin only, ignoring case. Null keys come
	 * first, "#" comes after every other key, and workers with the same first letter compare
	 * equal, so the stable Collections.sort keeps their incoming order. Example: "zhang" vs "#x"
	 * gives -1, and "Li" vs "liu" gives 0.
	 */
	private static Comparator<WorkerInfo> pinyinComparator = new Comparator<WorkerInfo>() {

		@Override
		public int compare(WorkerInfo lhs, WorkerInfo rhs) {
			// 按照字母排序
			String sortKey1 = lhs.getNamePinying();
			String sortKey2 = rhs.getNamePinying();
			// An empty key stays empty rather than becoming null, so it is compared as a string
			// and sorts before any letter and before "#".
			sortKey1 = (sortKey1 == null || sortKey1.isEmpty()) ? sortKey1 : sortKey1.substring(0, 1);
			sortKey2 = (sortKey2 == null || sortKey2.isEmpty()) ? sortKey2 : sortKey2.substring(0, 1);
			int res = 0;
			if (sortKey1 == null) {
				if (sortKey2 == null) {
					res = 0;
				} else {
					res = -1;
				}
			} else if (sortKey2 == null) {
				res = 1;
			} else {
				if (sortKey1.equals("#")) {
					if (!sortKey2.equals("#")) {
						res = 1;
					}
				} else if (sortKey2.equals("#")) {
					res = -1;
				} else {
					res = sortKey1.compareToIgnoreCase(sortKey2);
				}
			}
			return res;
		}
	};
	

	/**
	 * Shared by both modes. In the preference-controlled mode it is started only from
	 * addRosterUserIds.
	 */
	protected LoaderManager.LoaderCallbacks<Cursor> workerInfoLoader = new LoaderManager.LoaderCallbacks<Cursor>() {

		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// The query comes from createWorkerLoader.
			return createWorkerLoader();
		};

		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			List<WorkerInfo> workers = buildWorkerList(data);
			List<Long> userIds = new ArrayList<Long>();
			for (WorkerInfo worker : workers) {
				// Workers with user id 0 are never requested, and the null callback means the
				// fetch result is not reported back here.
				if (worker.isNoUserInfo() && worker.getUserId() != 0) {
					userIds.add(worker.getUserId());
				}
			}
			if (!userIds.isEmpty()) {
				ProcessorRegistry.getOrCreateProcessor(
						UserInfoProcessor.class).getUserInfos(userIds, null);
			}
		};

		public void onLoaderReset(Loader<Cursor> loader) {
		};

	};
	
	protected LoaderManager.LoaderCallbacks<Cursor> rosterLoader = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int arg0, Bundle data) {
			// No selection or sort, so every roster row is read.
			return new CursorLoader(getContext(),
					ChatUris.ROSTERS_URI, null, null, null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
			List<Roster> rosters = BaseBeanDB.readListFromCursor(arg1, new Roster());
			// Stores the roster user ids before starting the worker loader, so the later worker
			// load can filter on them.
			addRosterUserIds(rosters);
			List<Long> userIds = new ArrayList<Long>();
			for (Roster roster : rosters) {
				if (roster.isNoUserInfo()) {
					userIds.add(roster.getUserId());
				}
			}
			if (!userIds.isEmpty()) {
				ProcessorRegistry.getOrCreateProcessor(
						UserInfoProcessor.class).getUserInfos(userIds, null);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> arg0) {
			
		}
	};

	@Override
	public void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		// Read before initWorkerLoader, which branches on it; null selects the plain mode.
		workControlMode = PreferenceStore.getInstance(AppContextHolder.getContext()).getString("workcontrol");
		initWorkerLoader();
	}

	protected void initWorkerLoader() {
		if(workControlMode != null){
			String[] visibleWorkerIds = getVisibleWorkerIds();
			for(int i = 0; i< visibleWorkerIds.length ;i++){
				// A non-numeric id makes Long.parseLong throw.
				specialWorkerIds.add(Long.parseLong(visibleWorkerIds[i]));
			}
			// Any non-null mode takes the roster path, but only "0" filters in buildWorkerList;
			// other values end with the full sectioned list.
			initLoader(R.id.id_loader_rosters_special, null, rosterLoader);
		}else{
			initLoader(R.id.id_loader_worker_info_institution, null, workerInfoLoader);
		}
	}

	protected CursorLoader createWorkerLoader() {
		// Selection precedence: a non-zero corp id filters by corp. Otherwise a non-null id list
		// filters by those ids, and an empty list becomes "_id in (-1)". A null list loads every
		// worker. The sort puts rows whose pinyin is "#" after all others and then orders by
		// pinyin.
		if (getFragment().getCorpId() != 0) {
			return new CursorLoader(getContext(),
					ChatUris.WORKER_USER_URI, null, "_corp_id=?",
					new String[] { String.valueOf(getFragment().getCorpId()) },
					"case when _pinyin = '#' then 1 else 0 end, _pinyin ASC");
		} else {
			if (getFragment().getWorkerIds() != null) {
				String[] ids = new String[getFragment().getWorkerIds().size()];
				getFragment().getWorkerIds().toArray(ids);

				if (getFragment().getWorkerIds().size() > 0) {
					return new CursorLoader(getContext(),
							ChatUris.WORKER_USER_URI, null, "_id in ("
									+ BeanDao.makePlaceholders(getFragment()
											.getWorkerIds().size()) + ")", ids,
							"case when _pinyin = '#' then 1 else 0 end, _pinyin ASC");
				} else {
					return new CursorLoader(getContext(),
							ChatUris.WORKER_USER_URI, null, "_id in (-1)", null,
							"case when _pinyin = '#' then 1 else 0 end, _pinyin ASC");
				}

			} else {
				return new CursorLoader(getContext(),
						ChatUris.WORKER_USER_URI, null, null, null,
						"case when _pinyin = '#' then 1 else 0 end, _pinyin ASC");
			}
		}
	}

	protected List<WorkerInfo> buildWorkerList(Cursor cursor) {
		List<WorkerInfo> workerList;
		// Mode "0" reads all rows, keeps those whose worker id is visible or whose user id is on
		// the roster, and groups them itself. Any other mode lets readListSectionFromCursor build
		// the sections.
		if("0".equals(workControlMode)){
			// Keep only the visible workers and the roster users, without duplicates
			List<WorkerInfo> workers = new ArrayList<WorkerInfo>();
			Map<String, Integer> workerSections = new HashMap<String, Integer>();
			List<WorkerInfo> initworks = BaseBeanDB.readListFromCursor(cursor, new WorkerInfo());
			if(specialWorkerIds != null){
				for(int i =0; i < initworks.size(); i++){
					if(specialWorkerIds.contains(initworks.get(i).getWorkerid())){
						workers.add(initworks.get(i));
					}
				}
			}
			if(rosterUserIds != null){
				for(int i =0; i< initworks.size();i++){
					if(rosterUserIds.contains(initworks.get(i).getUserId())){
						workers.add(initworks.get(i));
					}
				}
					
			}
			// The HashSet drops entries that are equal under WorkerInfo's equals and hashCode, so
			// a worker matched by both lists appears once only as far as those methods allow. It
			// also loses the order, which the sort below restores by first letter.
			HashSet h = new HashSet(workers);  
			workers.clear();
			workers.addAll(h);
			Collections.sort(workers, pinyinComparator);
			workerList = groupBySection(workers, workerSections);
			getFragment().updateWorkers(workerList, workerSections);
		}else{
			Map<String, Integer> workerSections = new HashMap<String, Integer>();
			workerList = BaseBeanDB.readListSectionFromCursor(cursor,new WorkerInfo(), workerSections);
			getFragment().updateWorkers(workerList, workerSections);
		}
		return workerList;
	}
	
	// Inserts a section header item before the first worker of each letter section
	public static  List<WorkerInfo> groupBySection(List<WorkerInfo> data,
			Map<String, Integer> sections) {
		// A null list yields null and leaves sections untouched.
		if (data == null) {
			return null;
		}
		List<WorkerInfo> formated = new ArrayList<WorkerInfo>();
		int hasSpecial = 0;
		int lastValue = 0;
		// Expects data sorted by pinyinComparator. A header is added whenever the section letter
		// rises, and values other than A–Z and '#' get none. Example: sections A, A, C give
		// [header A, w, w, header C, w] and the map {A=0, C=3}.
		for (WorkerInfo bean : data) {
			int value = bean.getSection();

			if ((value == '#' && hasSpecial == 0)
					|| (value >= 'A' && value <= 'Z')) {
				// '#' (35) is below every letter, so lastValue is reset to 0 to let its header
				// through after the letters. hasSpecial then blocks a second '#' header.
				if(value == '#'){
					hasSpecial = 1;
					lastValue = 0;
				}
				if (lastValue < value) {
					String key = Character.toString((char) value);
					if (sections != null) {
						// The map value is the header's index in the returned list.
						sections.put(key, formated.size());
					}

					WorkerInfo section = new WorkerInfo();
					section.setSectionType(1);
					section.setSectionText(key);
					formated.add(section);
					lastValue = value;
				}
			}
			formated.add(bean);
		}

		return formated;
	}
	
	/**
	 * specialWorkerIds only grows; rosterUserIds is refilled on each roster load.
	 */
	List<Long> specialWorkerIds = new ArrayList<Long>();
	List<Long> rosterUserIds = new ArrayList<Long>();
	
	public void addRosterUserIds(List<Roster> rosters){
		rosterUserIds.clear();
		for(int i =0;i < rosters.size(); i++){
			rosterUserIds.add(rosters.get(i).getRosterUserId());
		}
		// initLoader reuses an existing worker loader with this id instead of creating a new
		// query.
		initLoader(R.id.id_loader_worker_info_institution, null, workerInfoLoader);
	}
	
	
	public String[] getVisibleWorkerIds(){
		// The key is "ins" plus the corp id, so corp 12 reads "ins12". A missing value, or a reply
		// without an extend object, yields an empty array.
		String visibleJson = PreferenceStore.getInstance(AppContextHolder.getContext()).getString("ins" + String.valueOf(getFragment().getCorpId()));
		String[] wids = new String[]{};
		if(visibleJson != null){
			GetInstitutionVisibleRes result = JsonUtil.fromJson(visibleJson, GetInstitutionVisibleRes.class);
			if(result.getExtendObject() != null){
				wids =  result.getExtendObject().getWids();
			}
		}
		return wids;
	}
}
