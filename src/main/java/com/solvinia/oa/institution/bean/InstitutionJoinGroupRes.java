package com.solvinia.oa.institution.bean;

/**
 * Reply of applyJoinGroup.
 */
public class InstitutionJoinGroupRes
{

    /**
     * "1" when the application was sent.
     */
    private String result;

    /**
     * "701" when the user is in the group already.
     */
    private String code;

    private String message;

    public String getResult()
    {
        return result;
    }

    public String getCode()
    {
        return code;
    }

    public String getMessage()
    {
        return message;
    }
}
