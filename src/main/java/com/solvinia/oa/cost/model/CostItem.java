package com.solvinia.oa.cost.model;

/**
 * 
 * Description:花费条目
 * 
 */
public class CostItem {
}
