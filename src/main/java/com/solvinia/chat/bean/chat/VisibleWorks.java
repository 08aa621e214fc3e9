/*
 * Holds an array of worker ids as strings and joins them into text.
 */
package com.solvinia.chat.bean.chat;

public class VisibleWorks {

	private String[] wids;

	public String[] getWids() {
		return wids;
	}

	public void setWids(String[] wids) {
		this.wids = wids;
	}
	
	/**
	 * Each id is followed by a comma, so ["1","2"] gives "1,2," with a trailing comma.
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		for(int i= 0;i < wids.length;i ++){
			sb.append(wids[i]).append(",");
		}
		return sb.toString();
	}
	
}
