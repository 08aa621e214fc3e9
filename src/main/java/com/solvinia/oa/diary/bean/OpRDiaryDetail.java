package com.solvinia.oa.diary.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the diary view request.
 */
public class OpRDiaryDetail implements Serializable {

	public Ext ext;

	/**
	 * The diary body (HTML) and its attachments.
	 */
	public static class Ext implements Serializable {

		public String log_cot;

		public List<OpDiaryAttach> attach;
	}
}
