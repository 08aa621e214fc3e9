/*
 * One service type of getServiceList as a bean with getters and setters for id, name and picture
 * URL, plus a creation time that is only set.
 */
package com.solvinia.oa.institution.bean;

/**
 * One service type of getServiceList.
 */
public class PrivilegeServiceListTypeExtendObj
{

    /**
     * An int field starts at 0 and keeps that value if nothing sets it.
     */
    private int id;

    private String name;

    private String imageUrl;

    private long createTime;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public void setCreateTime(long createTime)
    {
        this.createTime = createTime;
    }
}
