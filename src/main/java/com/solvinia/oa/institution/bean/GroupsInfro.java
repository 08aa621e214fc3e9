/*
 * Jackson 1.x bean for one group entry in a server reply. The short JSON keys gid, cid, n, logo,
 * mc and in map onto the fields. Unknown keys are ignored, so extra fields in a reply do not make
 * parsing fail.
 */
package com.solvinia.oa.institution.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupsInfro
{

    /**
     * Boxed Long, so a missing "gid" stays null rather than becoming 0.
     */
    @JsonProperty("gid")
    private Long group_id;

    @JsonProperty("cid")
    private Long c_id;

    @JsonProperty("n")
    private String group_name;

    @JsonProperty("logo")
    private String logo;

    /**
     * Held as a String, not a number; any caller that needs arithmetic must parse it.
     */
    @JsonProperty("mc")
    private String count;

    /**
     * Primitive boolean, so it reads false whenever "in" is absent from the JSON.
     */
    @JsonProperty("in")
    private boolean in_group;

    public Long getGroup_id()
    {
        return group_id;
    }

    public void setGroup_id(Long group_id)
    {
        this.group_id = group_id;
    }

    public Long getC_id()
    {
        return c_id;
    }

    public void setC_id(Long c_id)
    {
        this.c_id = c_id;
    }

    public String getGroup_name()
    {
        return group_name;
    }

    public void setGroup_name(String group_name)
    {
        this.group_name = group_name;
    }

    public String getLogo()
    {
        return logo;
    }

    public void setLogo(String logo)
    {
        this.logo = logo;
    }

    public String getCount()
    {
        return count;
    }

    public void setCount(String count)
    {
        this.count = count;
    }

    public boolean isIn_group()
    {
        return in_group;
    }

    public void setIn_group(boolean in_group)
    {
        this.in_group = in_group;
    }

}
