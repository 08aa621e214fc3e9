package com.solvinia.oa.checkin.bean;

import com.solvinia.market.util.SectionItem;

import solvinia.protobuf.oa.kq.PhpKq;

/**
 * A row of the department exceptions list: either a group title (section type 1, with its text)
 * or one worker's record (section type 0).
 */
public class DepartPunchRecordInfo implements SectionItem {

	private int sectionType;

	private String sectionText;

	private PhpKq.PBFetchTeamKqRecordsResp.Record record;

	@Override
	public int getSectionType() {
		return sectionType;
	}

	@Override
	public void setSectionType(int type) {
		this.sectionType = type;
	}

	@Override
	public String getSectionText() {
		return sectionText;
	}

	@Override
	public void setSectionText(String text) {
		this.sectionText = text;
	}

	public PhpKq.PBFetchTeamKqRecordsResp.Record getRecord() {
		return record;
	}

	public void setRecord(PhpKq.PBFetchTeamKqRecordsResp.Record record) {
		this.record = record;
	}
}
