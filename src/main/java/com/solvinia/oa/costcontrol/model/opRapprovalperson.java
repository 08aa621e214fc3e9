package com.solvinia.oa.costcontrol.model;

/**
 * Reply of preperson.json; callers only test its type.
 */
public class opRapprovalperson {
}
