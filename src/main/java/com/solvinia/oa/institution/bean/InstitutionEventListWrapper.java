/*
 * The getActList reply as fields read through getters: a result flag, the Pager paging state and
 * the events of one page.
 */
package com.solvinia.oa.institution.bean;

import com.solvinia.oa.approve.bean.Pager;
import java.util.List;

/**
 * Reply of getActList.
 */
public class InstitutionEventListWrapper
{

    /**
     * "1" on success.
     */
    private String result;

    private Pager pager;

    /**
     * The events of this page; the last item's id is where the next page starts.
     */
    private List<InstitutionEventItem> extendObject;

    public String getResult()
    {
        return result;
    }

    public Pager getPager()
    {
        return pager;
    }

    public List<InstitutionEventItem> getExtendObject()
    {
        return extendObject;
    }
}
