package com.solvinia.android.bean.auth;

import java.io.Serializable;

/**
 * Base of the beans that travel to and from the server.
 */
public class ServerBean implements Serializable {

	private static final long serialVersionUID = 1L;
}
