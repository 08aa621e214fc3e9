package com.solvinia.oa.task.bean;

public class Files {
}
