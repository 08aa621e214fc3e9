package com.solvinia.oa.diary.bean;

import java.io.Serializable;

/**
 * One comment on a diary.
 */
public class OpDiaryReply implements Serializable {

	public String worker_name;

	/** The comment text. */
	public String review_cot;

	public String headpic_url;
}
