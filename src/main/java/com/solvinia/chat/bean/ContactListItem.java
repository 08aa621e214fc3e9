/*
 * A contact-list row that holds a roster entry, a corp or plain text, selected by its ITEM_TYPE
 * tag, and can also serve as an alphabet section header. The constructor stores the payload in the
 * field matching the tag, and getData and getDiaplayText read back that same field. Header rows
 * come only from instanceSectionItem, and their text is whatever setSectionText supplies.
 */
package com.solvinia.chat.bean;

import com.solvinia.android.bean.IAlphabetSection;
import com.solvinia.chat.bean.corp.Corp;
import com.solvinia.chat.bean.roster.Roster;

public class ContactListItem implements IAlphabetSection {
	public enum ITEM_TYPE {
		ROSTER,
		CORP, 
		TEXT,
		SECTION};
	private ITEM_TYPE type;
	private Roster roster;
	private Corp corp;
	private String text;
	
	private int sectionType;
	private String sectionText;
	
	/**
	 * Used only by instanceSectionItem, so SECTION rows carry no roster, corp or text.
	 */
	private ContactListItem() {
		
	}
	
	/**
	 * The data must match the tag, or the cast throws ClassCastException; passing SECTION here
	 * stores nothing.
	 */
	public ContactListItem(Object data, ITEM_TYPE type) {
		this.type = type;
		switch (type) {
		case ROSTER:
			this.roster = (Roster) data;
			break;
		case CORP:
			this.corp = (Corp) data;
			break;
		case TEXT:
			this.text = (String) data;
			break;
		default:
			break;
		}
	}
	
	@Override
	public IAlphabetSection instanceSectionItem() {
		ContactListItem item = new ContactListItem();
		item.type = ITEM_TYPE.SECTION;
		return item;
	}
	
	/**
	 * Returns null for SECTION rows.
	 */
	public Object getData() {
		Object data = null;
		switch (type) {
		case ROSTER:
			data = this.roster;
			break;
		case CORP:
			data = this.corp;
			break;
		case TEXT:
			data = this.text;
			break;
		default:
			break;
		}
		return data;
	}
	
	/**
	 * A ROSTER or CORP row with a null payload breaks out of the switch and yields an empty
	 * string.
	 */
	public String getDiaplayText() {
		switch (type) {
		case ROSTER:
			if (roster != null) {
				return roster.getRosterDisplayName();
			}
			break;
		case CORP:
			if (corp != null) {
				return corp.getFullName();
			}
			break;
		case TEXT:
			return text;
		case SECTION:
			return sectionText;
		default:
			return "";
		}
		return "";
	}

	public ITEM_TYPE getType() {
		return type;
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

	/**
	 * Always 0, so every row reports the same section regardless of its content.
	 */
	@Override
	public int getSection() {
		return 0;
	}

}
