/*
 * Wraps a Roster contact with the pinyin form of its display name so contact lists can be grouped
 * alphabetically through IAlphabetSection. transformFromRosterList builds the wrappers, and
 * getSection derives the section key from the first letter of the pinyin. equals treats two items
 * as equal when their pinyin starts with the same letter, ignoring case.
 */
package com.solvinia.chat.bean;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.solvinia.android.bean.IAlphabetSection;
import com.solvinia.android.util.pinyin.PinyinUtil;
import com.solvinia.chat.bean.roster.Roster;

import java.util.ArrayList;
import java.util.List;

/**
 * 带分组首字母的好友，供界面使用
 */
public class RosterInfo implements IAlphabetSection {

    private Roster roster;
    private String namePinying;
    private String sectionText;
    private int sectionType;

    @Override
    public int getSectionType() {
        return sectionType;
    }

    @Override
    public void setSectionType(int sectionType) {
        this.sectionType = sectionType;
    }

    @Override
    public String getSectionText() {
        return this.sectionText;
    }

    @Override
    public void setSectionText(String sectionText) {
        this.sectionText = sectionText;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public int getSection() {
        // The section key is the char code of the uppercased first character. For example, pinyin
        // "zhang" gives 'Z' = 90 and "#" gives 35, while empty pinyin gives 0.
        return TextUtils.isEmpty(namePinying) ? 0 : (int) namePinying.toUpperCase().charAt(0);
    }

    @Override
    public IAlphabetSection instanceSectionItem() {
        return new RosterInfo();
    }

    public Roster getRoster() {
        return roster;
    }

    public void setRoster(Roster roster) {
        this.roster = roster;
    }

    public String getNamePinying() {
        return namePinying;
    }

    public void setNamePinying(String pinyingName) {
        this.namePinying = pinyingName;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RosterInfo) {
            RosterInfo other = (RosterInfo) o;
            // Empty or null pinyin compares as "", so two items without pinyin are equal to each
            // other but not to any item that has pinyin.
            String s1 = TextUtils.isEmpty(other.getNamePinying()) ? "" : other.getNamePinying().substring(0, 1);
            String s2 = TextUtils.isEmpty(this.getNamePinying()) ? "" : this.getNamePinying().substring(0, 1);
            if (s1 != null && s1.equalsIgnoreCase(s2)) {
                return true;
            }
        }
        return false;
    }

    public static List<RosterInfo> transformFromRosterList(final List<Roster> rosters) {
        List<RosterInfo> list = new ArrayList<RosterInfo>();
        // 遍历roster,构造newRoster对象
        for (Roster roster : rosters) {
            RosterInfo newRoster = new RosterInfo();
            newRoster.setRoster(roster);
            newRoster.setSectionType(0);
            // Pinyin is computed first and then replaced with "#" for empty names or names that
            // start with a digit, so these all land in one '#' section. For example, "123xxxx4567"
            // and "3rd floor" both get "#".
            newRoster.setNamePinying(PinyinUtil.toPinyin(roster.getRosterDisplayName()));
            if (TextUtils.isEmpty(roster.getRosterDisplayName())) {
                newRoster.setNamePinying("#");
            } else {
            	// 以数字开始的姓名都使用 "#"。
                if(roster.getRosterDisplayName().length() == 11 && roster.getRosterDisplayName().contains("xxxx") && roster.getRosterDisplayName().substring(0, 3).matches("[0-9]+")) {
                	newRoster.setNamePinying("#");
                }
                if(roster.getRosterDisplayName().length() > 0 && roster.getRosterDisplayName().substring(0, 1).matches("[0-9]+")) {
                	newRoster.setNamePinying("#");
                }
            }

            list.add(newRoster);
        }
        return list;
    }
}
