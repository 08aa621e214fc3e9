package com.solvinia.oa.costcontrol;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The cost-control lists kept in memory while AppApproval is open: the rows of each of the four
 * tabs, which tab is shown, and per tab whether it has been loaded and whether it shows the
 * load-more footer. One shared instance, dropped at logout so that the next user loads their own.
 */
public class OaMemoryCache {

	private static OaMemoryCache instance;

	/** The tab shown: 0 to do, 1 done, 2 mine, 3 cc. */
	public int approvalButtonStatus = 0;
	/** List position of the to-do row opened last, removed from approvalToDo once it is handled. */
	public int ApprovalSelPos;

	public ArrayList<HashMap<String, Object>> approvalToDo = new ArrayList<HashMap<String, Object>>();
	public ArrayList<HashMap<String, Object>> approvalDone = new ArrayList<HashMap<String, Object>>();
	public ArrayList<HashMap<String, Object>> approvalMine = new ArrayList<HashMap<String, Object>>();
	public ArrayList<HashMap<String, Object>> approvalCC = new ArrayList<HashMap<String, Object>>();

	/** Set when a to-do row is opened. */
	public boolean app_Fresh;

	public boolean appToDoCached;
	public boolean appDoneCached;
	public boolean appMineCached;
	public boolean appCCCached;

	public boolean isapprovalToDoFotter;
	public boolean isapprovalDoneFotter;
	public boolean isapprovalMineFotter;
	public boolean isapprovalCCFotter;

	public static synchronized OaMemoryCache getInstance() {
		if (instance == null) {
			instance = new OaMemoryCache();
		}
		return instance;
	}

	public static synchronized void clear() {
		instance = null;
	}
}
