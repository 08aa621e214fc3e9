package com.solvinia.oa.costcontrol.table;

/**
 * An attachment of a cost form; shown as fa_showname.fa_showtype and fetched from fa_url.
 */
public class Attach {
	public String fa_showname;
	public String fa_showtype;
	public String fa_url;
}
