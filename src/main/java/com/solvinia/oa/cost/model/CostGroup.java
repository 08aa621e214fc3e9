/*
 * Plain data holder for a titled group of CostItem entries, with an int type that starts at 0.
 */
package com.solvinia.oa.cost.model;

import java.util.ArrayList;

/**
 * 
 * Description:花费分组
 * 
 */
public class CostGroup {
    public String title;
    public ArrayList<CostItem> items;
    public int type=0; 
}
