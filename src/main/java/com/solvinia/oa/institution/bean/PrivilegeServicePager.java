package com.solvinia.oa.institution.bean;

public class PrivilegeServicePager {
}
