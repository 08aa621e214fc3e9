/*
 * Defines the contract for list entries that carry a section type, one of three constants, and a
 * section text.
 */
package com.solvinia.market.util;

public interface SectionItem {
	int TYPE_FIRST = 0;
	int TYPE_SECOND = 1;
	int TYPE_THIRD = 2;
	
	int getSectionType();
	void setSectionType(int type);
	String getSectionText();
	void setSectionText(String text);
}
