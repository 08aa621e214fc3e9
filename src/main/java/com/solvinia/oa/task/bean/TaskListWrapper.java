package com.solvinia.oa.task.bean;

public class TaskListWrapper {
}
