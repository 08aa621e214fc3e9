/*
 * Holds the service types of a getServiceList reply; it has no result flag or pager.
 */
package com.solvinia.oa.institution.bean;

import java.util.List;

/**
 * Reply of getServiceList.
 */
public class PrivilegeServiceListTypeResponse
{

    private List<PrivilegeServiceListTypeExtendObj> extendObject;

    public List<PrivilegeServiceListTypeExtendObj> getExtendObject()
    {
        return extendObject;
    }
}
