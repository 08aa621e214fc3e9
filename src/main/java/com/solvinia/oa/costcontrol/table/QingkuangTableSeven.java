package com.solvinia.oa.costcontrol.table;

/**
 * Reply of view.json for a form of type 7 (payment request).
 */
public class QingkuangTableSeven {
	public QingkuangJsonTableSeven ext;
}
