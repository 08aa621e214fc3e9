package com.solvinia.oa.common.bean;

/**
 * A worker entry of the task screens' pick lists; only the type is in use so far.
 */
public class CheckListWorker {
}
