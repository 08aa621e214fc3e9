package com.solvinia.oa.diary.bean;

import com.solvinia.chat.bean.response.BaseServerResponse;

/**
 * Reply of the create and comment requests. result is a number as text: 1 on success, below 0
 * on failure. It is a BaseServerResponse so the chat create path (DiaryCreateControl) can take
 * it too.
 */
public class OpReplyResult extends BaseServerResponse {

	private String result;

	public String getResult() {
		return result;
	}
}
