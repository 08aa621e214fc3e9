/*
 * Stores roster groups in _rosters_group with only their name column, and its writeBatch notifies
 * observers of the roster-group URI whatever the arguments.
 */
package com.solvinia.chat.processor;

import android.content.ContentValues;
import android.text.TextUtils;

import com.solvinia.android.db.BeanDao;
import com.solvinia.android.util.AppContextHolder;
import com.solvinia.chat.bean.RosterGroup;
import com.solvinia.chat.provider.ChatUris;

import java.util.Collection;

public class RosterGroupProcessor extends BeanDao<RosterGroup> {
    @Override
    public void writeBatch(byte type, RosterGroup item, Collection<RosterGroup> items) {
        AppContextHolder.getContentResolver().notifyChange(ChatUris.ROSTERS_GROUP_URI, null);
    }

    @Override
    public String getTableName() {
        return "_rosters_group";
    }

    /**
     * Returns null for a null or empty name, so such a group yields no values to write.
     */
    @Override
    public ContentValues toContentValues(RosterGroup bean) {
        ContentValues result = null;
        if(!TextUtils.isEmpty(bean.getName())) {
            result = new ContentValues();
            result.put("_name", bean.getName());
        }
        
        return result;
    }
    
}
