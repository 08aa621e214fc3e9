package com.solvinia.oa.diary.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply of getComments: the comments on one diary.
 */
public class OpRdiarytreply implements Serializable {

	public ArrayList<OpDiaryReply> ext;
}
