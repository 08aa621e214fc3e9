package com.solvinia.oa.task.bean;

public class DetailExtendObject {
}
