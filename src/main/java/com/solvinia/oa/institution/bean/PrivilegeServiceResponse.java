/*
 * The getServiceItemList reply as fields read through getters: a result flag, the paging state and
 * the services of one page.
 */
package com.solvinia.oa.institution.bean;

import java.util.List;

/**
 * Reply of getServiceItemList.
 */
public class PrivilegeServiceResponse
{

    /**
     * "1" on success.
     */
    private String result;

    /**
     * Its own pager type, with pages counted from 1, not the Pager of the event and news replies.
     */
    private PrivilegeServicePager pager;

    private List<PrivilegeServiceExtendObj> extendObject;

    public String getResult()
    {
        return result;
    }

    public PrivilegeServicePager getPager()
    {
        return pager;
    }

    public List<PrivilegeServiceExtendObj> getExtendObject()
    {
        return extendObject;
    }
}
