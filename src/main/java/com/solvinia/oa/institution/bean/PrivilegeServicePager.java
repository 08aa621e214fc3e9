package com.solvinia.oa.institution.bean;

/**
 * Paging state of getServiceItemList; pages count from 1.
 */
public class PrivilegeServicePager
{

    private int currentPage;

    private int totalPages;

    public int getCurrentPage()
    {
        return currentPage;
    }

    public int getTotalPages()
    {
        return totalPages;
    }
}
