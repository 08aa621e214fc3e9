package com.solvinia.oa.institution.bean;

/**
 * One event of getActList.
 */
public class InstitutionEventItem
{

    /**
     * A number as text; the next page starts after it.
     */
    private String id;

    private String title;

    /**
     * Seconds since the epoch, as text.
     */
    private String startTime;

    /**
     * Seconds since the epoch, as text.
     */
    private String endTime;

    private String imageUrl;

    /**
     * A number as text: the event state.
     */
    private String state;

    public String getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public String getStartTime()
    {
        return startTime;
    }

    public String getEndTime()
    {
        return endTime;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getState()
    {
        return state;
    }
}
