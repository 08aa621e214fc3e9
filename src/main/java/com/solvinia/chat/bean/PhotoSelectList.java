package com.solvinia.chat.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pictures handed between the photo picker screens, with the number of ticked ones.
 */
public class PhotoSelectList implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<PhotoSelectBean> list;
	private int count;

	public ArrayList<PhotoSelectBean> getList() {
		return list;
	}

	public void setList(ArrayList<PhotoSelectBean> list) {
		this.list = list;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
