/*
 * Wraps the "gs" list of GroupsInfro entries in a group-list reply; the list stays null if nothing
 * sets it.
 */
package com.solvinia.oa.institution.bean;

import java.util.List;

public class GroupsResponse
{

    private List<GroupsInfro> gs;

    public List<GroupsInfro> getGs()
    {
        return gs;
    }

    public void setGs(List<GroupsInfro> gs)
    {
        this.gs = gs;
    }

}
