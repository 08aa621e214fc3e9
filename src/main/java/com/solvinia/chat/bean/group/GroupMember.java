/*
 * Holds one member of a group, keyed by the pair of groupId and userId. It is filled by Jackson
 * from the keys gid, uid, name and p or from a database row. The permission is compared with the
 * GroupMemberPermission_ constants 0 to 3. equals and hashCode use only groupId and userId, so one
 * user in two groups gives two distinct members, and name and permission play no part.
 */
package com.solvinia.chat.bean.group;

import android.database.Cursor;

import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.android.util.HashCodeUtil;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 群组成员信息对应的bean类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupMember extends BaseBeanDB{
	
	/** 群组关系无效 */
    public static final byte GroupMemberPermission_None = 0;
    /** 群组关系普通*/
    public static final byte GroupMemberPermission_Normal = 1;
    /** 群组关系为管理员 */
    public static final byte GroupMemberPermission_Admin = 2;
    /** 群组关系为群主 */
    public static final byte GroupMemberPermission_Owner = 3;
    
    /**
	 * 群组id
	 */
    @JsonProperty(value = "gid")
	private long groupId;
	
	/**
	 * 群组成员id
	 */
    @JsonProperty(value = "uid")
	private long userId;
	
	/**
	 * 群组成员名称
	 */
    @JsonProperty(value = "name")
	private String name;
	
	/**
	 * 群组关系：0为无效，1为普通群成员，2为管理员，3为群拥有者
	 */
    @JsonProperty(value = "p")
	private int permission;


	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}
	
	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPermission() {
		return permission;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}
	
	@Override
	public BaseBeanDB readFromCursor(Cursor cursor) {
		// Delegates to the two-argument form with a new GroupMember, so the receiver itself is not
		// changed.
		return this.readFromCursor(cursor,new GroupMember());
    }
	
	/**
	 * Fills the given object in place and returns that same object. The row's _id column is taken
	 * as the group id. The name is never read from the cursor, so it keeps whatever the target
	 * already held.
	 */
	public BaseBeanDB readFromCursor(Cursor cursor, GroupMember groupMemberDb ) {
        // id
        int columnIndex = cursor.getColumnIndex("_id");
        if (columnIndex != -1) {
        	groupMemberDb.setGroupId(cursor.getLong(columnIndex));
        }
        // userId
        columnIndex = cursor.getColumnIndex("_user_id");
        if (columnIndex != -1) {
        	groupMemberDb.setUserId(cursor.getLong(columnIndex));
        }
        // 群组关系
        columnIndex = cursor.getColumnIndex("_permission");
        if (columnIndex != -1) {
        	groupMemberDb.setPermission(cursor.getInt(columnIndex));
        }
        return groupMemberDb;
	}

	@Override
    public boolean equals(final Object obj) {
		// Any other argument, including null, is passed to the inherited equals.
		if(obj != null && obj instanceof GroupMember){
			return (this.groupId == ((GroupMember)obj).groupId)&&(this.userId == ((GroupMember)obj).userId);
		}else{
			return super.equals(obj);
		}
		
    }
    
    @Override
	public int hashCode() {
        // Seeds with 23 and combines groupId, then userId, so the hash depends on exactly the two
        // fields that equals compares.
        return HashCodeUtil.combine(
        		HashCodeUtil.combine(23, this.groupId), this.userId);
    }
}
