package com.solvinia.oa.diary.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of the diary list.
 */
public class OpRDiary implements Serializable {

	public ArrayList<OpDiary> ext;
}
