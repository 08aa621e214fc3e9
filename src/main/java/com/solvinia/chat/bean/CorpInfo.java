/*
 * Wraps a Corp so that an alphabet-sectioned list can group companies by the first letter of their
 * pinyin name.
 */
package com.solvinia.chat.bean;

import android.text.TextUtils;

import com.solvinia.android.bean.IAlphabetSection;
import com.solvinia.chat.bean.corp.Corp;

/**
 * 公司
 */

public class CorpInfo implements IAlphabetSection {
	private int sectionType;
	private String sectionText;
	
    private String namePinying;
	
    private Corp corp;

	public CorpInfo() {
		
	}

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

	@Override
	public int getSection() {
		// The section is the char code of the uppercased first letter: "beijing" gives 'B', which
		// is 66. A null or empty name gives 0.
		return !TextUtils.isEmpty(namePinying) ? (int)namePinying.toUpperCase().charAt(0) : 0;
	}

	@Override
	public IAlphabetSection instanceSectionItem() {
		// A blank CorpInfo acts as the section header row.
		return new CorpInfo();
	}

	/**
	 * @return the corp
	 */
	public Corp getCorp() {
		return corp;
	}

	/**
	 * @param corp the corp to set
	 */
	public void setCorp(Corp corp) {
		this.corp = corp;
	}
}
