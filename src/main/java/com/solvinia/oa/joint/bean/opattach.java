package com.solvinia.oa.joint.bean;

public class opattach {
}
