package com.solvinia.chat.bean.auth;

import com.solvinia.android.bean.auth.ServerBean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Whether the device takes pushes over the socket: 1 on, 0 off (cmd 115).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceStatus extends ServerBean {

	@JsonProperty("st")
	private int status;

	public void setStatus(int status) {
		this.status = status;
	}
}
