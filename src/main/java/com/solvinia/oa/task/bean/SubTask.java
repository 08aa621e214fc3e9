package com.solvinia.oa.task.bean;

public class SubTask {
}
