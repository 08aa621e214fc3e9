/*
 * The getInfoList reply as fields read through getters: a result flag, the Pager paging state and
 * the news items of one page.
 */
package com.solvinia.oa.institution.bean;

import com.solvinia.oa.approve.bean.Pager;
import java.util.List;

/**
 * Reply of getInfoList.
 */
public class InstitutionNewsListWrapper
{

    /**
     * "1" on success.
     */
    private String result;

    private Pager pager;

    /**
     * The news of this page; the last item's id is where the next page starts.
     */
    private List<InstitutionNewsItem> extendObject;

    public String getResult()
    {
        return result;
    }

    public Pager getPager()
    {
        return pager;
    }

    public List<InstitutionNewsItem> getExtendObject()
    {
        return extendObject;
    }
}
