/*
 * Exercises HttpRequests end to end against a JDK HttpServer bound to the app's secondary host and
 * port. Each route returns a fixed status and body. A GET is run through executeAsync and its
 * future is awaited. The result's status code and parsed Reply bean are then checked for five
 * cases: success, a refusal in the body, an HTTP error, an unparseable body and a stopped server.
 */
package com.solvinia.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvinia.android.app.AppConfig;
import com.solvinia.android.bean.response.AbstractServerResponse;
import com.solvinia.android.http.client.HttpMethod;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestsTest {

	/**
	 * The bean each reply is parsed into. The extra field in the ok body has no matching member,
	 * and parsing still succeeds.
	 */
	public static class Reply extends AbstractServerResponse {
		public String name;
	}

	private HttpServer server;

	private void route(String path, final int status, final String body) {
		server.createContext(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] bytes = body.getBytes("UTF-8");
				exchange.sendResponseHeaders(status, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
	}

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(AppConfig.getSecondaryHost(),
				Integer.parseInt(AppConfig.getSecondaryPort())), 0);
		route("/user/ok", 200, "{\"c\":0,\"name\":\"alice\",\"extra\":1}");
		route("/user/refused", 200, "{\"c\":5,\"info\":\"no such user\"}");
		route("/user/missing", 404, "");
		route("/user/bad", 200, "<html>not json</html>");
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Waits up to 20 seconds on the future. A timeout throws and fails the test instead of
	 * returning a status.
	 */
	private static HttpRequests.HttpResult<Reply> get(String path) throws Exception {
		return HttpRequests.executeAsync(new UploadEndpoint(path, HttpMethod.GET), new HashMap<String, String>(),
				null, null, null, Reply.class, null).get(20, TimeUnit.SECONDS);
	}

	@Test
	public void parsesAJsonReplyIntoItsBean() throws Exception {
		HttpRequests.HttpResult<Reply> result = get("/user/ok");
		assertEquals(HttpRequests.HTTP_OK, result.getStatusCode());
		assertTrue(result.getData().isStatusSuccess());
		assertEquals("alice", result.getData().name);

		Reply refused = get("/user/refused").getData();
		assertEquals(false, refused.isStatusSuccess());
		assertEquals("no such user", refused.getInfo());
	}

	@Test
	public void givesTheStatusOrAParseErrorOtherwise() throws Exception {
		assertEquals(404, get("/user/missing").getStatusCode());
		assertEquals(HttpRequests.ERROR_PARSE, get("/user/bad").getStatusCode());
		// With the server stopped, the same request reports ERROR_CONNECT as its status code
		// rather than throwing.
		server.stop(0);
		assertEquals(HttpRequests.ERROR_CONNECT, get("/user/ok").getStatusCode());
	}
}
