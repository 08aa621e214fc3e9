package com.solvinia.oa.costcontrol.table;

import java.util.List;

/**
 * The budget lines of a project budget form: income lines and expense groups.
 */
public class Two {
	public List<InItem> in;
	public List<OutItem> out;
}
