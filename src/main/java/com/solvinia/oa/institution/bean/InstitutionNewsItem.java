package com.solvinia.oa.institution.bean;

/**
 * One news item of getInfoList.
 */
public class InstitutionNewsItem
{

    /**
     * A number as text; the next page starts after it.
     */
    private String id;

    private String title;

    /**
     * Seconds since the epoch, as text; may be empty.
     */
    private String createTime;

    private String imageUrl;

    public String getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public String getCreateTime()
    {
        return createTime;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }
}
