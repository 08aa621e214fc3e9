/*
 * Request body asking for one user's whole roster; its single public field is written to JSON
 * under the key "uid".
 */
package com.solvinia.chat.bean.roster;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class GetAllRostersReq implements Serializable {// 获取好友列表的请求

	private static final long serialVersionUID = -7228010651568158040L;
	@JsonProperty("uid")
	public long userId;

	public GetAllRostersReq(long userId) {
		this.userId = userId;
	}

}
