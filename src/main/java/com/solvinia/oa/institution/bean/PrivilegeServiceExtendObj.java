package com.solvinia.oa.institution.bean;

/**
 * One privilege service of getServiceItemList.
 */
public class PrivilegeServiceExtendObj
{

    /**
     * The next page starts after it.
     */
    private int id;

    private String name;

    private String priceDesc;

    private String detail;

    private String imageUrl;

    /**
     * The label drawn over the picture.
     */
    private String lableImageUrl;

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getPriceDesc()
    {
        return priceDesc;
    }

    public String getDetail()
    {
        return detail;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getLableImageUrl()
    {
        return lableImageUrl;
    }
}
