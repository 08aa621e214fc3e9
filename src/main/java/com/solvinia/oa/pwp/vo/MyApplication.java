/*
 * Keeps one shared MyApplication, made by getInstance on its first call, with an index that is -1
 * until setIndex runs; resetInstance drops it, so the next getInstance builds a new one whose
 * index is -1 again.
 */
package com.solvinia.oa.pwp.vo;

import android.app.Application;

public class MyApplication extends Application{

	private static MyApplication instance = null;
	private int index = -1;
	
	public static MyApplication getInstance(){
	    if(null == instance) {
	        instance = new MyApplication();
        }
	    return instance;
	}

    public int getIndex() {
        return index;
    }
    
    public void setIndex(int index) {
        this.index = index;
    }
    public static void resetInstance() {
        instance = null;
    }
}
