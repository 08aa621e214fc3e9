/*
 * Stand-in for the app's server: the friend search (search_friends_url = /user/search), answered
 * from the Store's users.
 */
package com.solvinia.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

import java.io.IOException;

public class StubFriendSearch {

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

	private final Store store;

	public StubFriendSearch(Store store) {
		this.store = store;
	}

	public void register(HttpServer server) {
		server.createContext("/user/search", this::search);
	}

	/**
	 * GET /user/search?username=<phone or account> -> SearchFriendsResult {"result": "1",
	 * "extendObject": {"id", "faceLogo"}, "detail": {"fullName"}}; result "0" and a message when
	 * no user has that phone or account.
	 */
	private void search(HttpExchange exchange) throws IOException {
		String username = StubHttp.params(exchange).get("username");
		ObjectNode user = username == null ? null : store.findUser(username.trim());
		ObjectNode res = NODES.objectNode();
		if (user == null) {
			res.put("result", "0");
			res.put("message", "没有找到该用户");
		} else {
			res.put("result", "1");
			ObjectNode account = res.putObject("extendObject");
			account.put("id", user.path("uid").asText());
			account.put("faceLogo", user.path("af").asText());
			res.putObject("detail").put("fullName", user.path("rn").asText());
		}
		StubHttp.json(exchange, res);
	}
}
