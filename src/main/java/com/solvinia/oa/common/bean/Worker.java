package com.solvinia.oa.common.bean;

import java.util.List;

/**
 * A worker as the cost-control screens keep it (GlobalData's worker cache): short field names
 * filled from the local worker table.
 */
public class Worker {

	/** Worker id. */
	public long id;

	/** Corp id. */
	public long cid;

	/** User id. */
	public long uid;

	/** Mobile number. */
	public String mb;

	/** Full name. */
	public String fn;

	/** Avatar. */
	public String ua;

	/** Ids of the worker's departments. */
	public List<Long> pdids;
}
