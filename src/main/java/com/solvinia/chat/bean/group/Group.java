/*
 * Holds one chat group, filled by Jackson from the keys gid, n, t and ut or from a database row by
 * readFromCursor. It is Serializable, so it can be passed as a whole object. The logo field
 * carries no JSON key annotation, and any value stored through setLogo first passes through
 * UrlUtil.encodeLastSegment, including values read from the cursor. The type is compared with the
 * GroupType_ constants.
 */
package com.solvinia.chat.bean.group;

import android.database.Cursor;

import com.solvinia.android.bean.BaseBeanDB;
import com.solvinia.common.util.UrlUtil;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 群组信息对应的bean类
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Group extends BaseBeanDB implements Serializable {

	/** 序列号 */
	private static final long serialVersionUID = -5400414995130444590L;

	/** 群组类型至为空 */
    public static final byte GroupType_None = 0;
    /** 群组类型普通群 */
    public static final byte GroupType_Normal = 1;
    /** 群组类型为超大群 */
    public static final byte GroupType_Super = 2;
    /** 群组类型为组织群 */
    public static final byte GroupType_Org = 3;
    
    /**
	 * 群组id
	 */
    @JsonProperty(value = "gid")
	private long groupId;
    
    /**
   	 * 群组名称
   	 */
    @JsonProperty(value = "n")
	private String name;
    
    /**
     * 群组类型
     */
    @JsonProperty(value = "t")
    private int type;
    
    /**
     * 群组logo的url
     */
    private String logo;
    
    /**
     * 群组更新信息的时间戳
     */
    @JsonProperty(value = "ut")
    private long updateStamp;
    
	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public long getUpdateStamp() {
		return updateStamp;
	}

	public void setUpdateStamp(long updateStamp) {
		this.updateStamp = updateStamp;
	}

	/**
	 * JsonIgnore keeps this is-style accessor from being emitted as an extra property. It is true
	 * only when type equals 3, GroupType_Org.
	 */
	@JsonIgnore
	public boolean isOrgGroup(){
		return type == GroupType_Org;
	}
    
    @Override
	public BaseBeanDB readFromCursor(Cursor cursor) {
		Group group = new Group();
        // id
        int columnIndex = cursor.getColumnIndex("_id");
        if (columnIndex != -1) {
        	group.setGroupId(cursor.getLong(columnIndex));
        }
        // 群组类型
        columnIndex = cursor.getColumnIndex("_group_type");
        if (columnIndex != -1) {
        	group.setType(cursor.getInt(columnIndex));
        }
        // 群组名称
        columnIndex = cursor.getColumnIndex("_group_name");
        if (columnIndex != -1) {
        	group.setName(cursor.getString(columnIndex));
        }
        // group logo
        columnIndex = cursor.getColumnIndex("_group_logo");
        if (columnIndex != -1) {
        	group.setLogo(cursor.getString(columnIndex));
        }
        // 更新时间戳
        columnIndex = cursor.getColumnIndex("_update_stamp");
        if (columnIndex != -1) {
        	group.setUpdateStamp(cursor.getLong(columnIndex));
        }
        
        return group;
	}

	public String getLogo() {
		return logo;
	}

	/**
	 * The argument is not stored as given. UrlUtil.encodeLastSegment transforms it first, so
	 * getLogo returns the transformed form.
	 */
	public void setLogo(String logoUrl) {
		this.logo = UrlUtil.encodeLastSegment(logoUrl);
	}
}
