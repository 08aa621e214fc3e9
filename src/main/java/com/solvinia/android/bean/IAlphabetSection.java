package com.solvinia.android.bean;

/**
 * A list item sorted under an initial letter; items of section type 1 are the letter headers.
 */
public interface IAlphabetSection {

	/** The item's initial: 'A' to 'Z', or '#'. */
	int getSection();

	int getSectionType();

	void setSectionType(int sectionType);

	String getSectionText();

	void setSectionText(String sectionText);

	/** A new empty item of the same kind, to serve as a header. */
	IAlphabetSection instanceSectionItem();
}
