package com.solvinia.oa.common.bean;

/**
 * Provide an object which describe the customer servicers.
 */

public class CustomerServicers {

    /**
     * UID of customer service man.
     */
    private String Uid;

    /**
     * Remark of customer servicer.
     * */
    private String Remark;

    /**
     * The group which customer servicer belongs.
     */
    private String Group;

    public String getUid() {
        return Uid;
    }

    /**
     * Setters store values exactly as given, null included. Nothing is validated.
     */
    public void setUid(String uid) {
        Uid = uid;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getGroup() {
        return Group;
    }

    public void setGroup(String group) {
        Group = group;
    }

}
