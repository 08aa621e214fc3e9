/*
 * Stand-in for the app's server: the account pages and requests. The register pages of a person
 * and of a company and the find-password page are plain HTML forms; posted back, the answer page's
 * script hands the account and password to the app's "pickPersonManager" bridge (success), or
 * tells it why not (reportError). Also the password reset, the client's newest version with its
 * package, the invitations waiting for an account and the customer servicers; all worked out from
 * the Store and the versions and servicers of stubs/server/seed-account.json.
 */
package com.solvinia.stubserver;

import static com.solvinia.stubserver.StubHttp.html;
import static com.solvinia.stubserver.StubHttp.htmlPage;
import static com.solvinia.stubserver.StubHttp.json;
import static com.solvinia.stubserver.StubHttp.params;
import static com.solvinia.stubserver.StubHttp.reply;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class StubAccount {

	public static final File SEED = new File("stubs/server/seed-account.json");

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;
	/** Where the client packages lie under the download base. */
	private static final String PACKAGES = "client/download/";

	private final Store store;
	private final String downloadBase;
	private final JsonNode seed;

	/** Keeps each released package (a placeholder: its release record) among the Store's files. */
	public StubAccount(Store store, int port) throws IOException {
		this.store = store;
		this.downloadBase = "http://" + StubServer.HOST + ":" + port + StubHttp.DOWNLOAD;
		this.seed = new ObjectMapper().readTree(SEED);
		for (JsonNode version : seed.path("versions")) {
			store.putFile(packagePath(version), version.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	public void register(HttpServer server) {
		server.createContext("/user/register", this::registerPerson);
		server.createContext("/corp/register", this::registerCorp);
		server.createContext("/user/findpassword", this::findPassword);
		server.createContext("/user/password/passport/json/reset", this::resetPassword);
		server.createContext("/client/version/", this::version);
		server.createContext("/corp/invite_code", this::inviteCodes);
		server.createContext("/institution/servicers", this::servicers);
	}

	private static String packagePath(JsonNode version) {
		return PACKAGES + version.path("OS").asText() + "/" + version.path("file").asText();
	}

	/** personal_register_url: the form (account, password); posted, the account is made. */
	private void registerPerson(HttpExchange exchange) throws IOException {
		Map<String, String> p = params(exchange);
		if (!"POST".equals(exchange.getRequestMethod())) {
			html(exchange, form("个人注册", "<input name=\"account\" placeholder=\"手机号\"/>"
					+ "<input type=\"password\" name=\"password\" placeholder=\"密码\"/>"));
			return;
		}
		String why = store.register(p.getOrDefault("account", "").trim(), p.getOrDefault("password", ""));
		html(exchange, why == null ? success(p.get("account").trim(), p.get("password")) : reportError(why));
	}

	/**
	 * company_register_url: the form (company name, account, password); posted, the account is
	 * made with a new company that it owns and works in.
	 */
	private void registerCorp(HttpExchange exchange) throws IOException {
		Map<String, String> p = params(exchange);
		if (!"POST".equals(exchange.getRequestMethod())) {
			html(exchange, form("企业注册", "<input name=\"corp\" placeholder=\"企业名称\"/>"
					+ "<input name=\"account\" placeholder=\"手机号\"/><input type=\"password\" name=\"password\" placeholder=\"密码\"/>"));
			return;
		}
		String corp = p.getOrDefault("corp", "").trim();
		String account = p.getOrDefault("account", "").trim();
		String why = corp.isEmpty() ? "company name is required" : store.register(account, p.getOrDefault("password", ""));
		if (why == null) {
			store.createCorp(store.findAccount(account), corp);
		}
		html(exchange, why == null ? success(account, p.get("password")) : reportError(why));
	}

	/**
	 * find_psw_url: the form (account, the account's mobile, new password); posted with a mobile
	 * that is the account's, the password becomes the new one.
	 */
	private void findPassword(HttpExchange exchange) throws IOException {
		Map<String, String> p = params(exchange);
		if (!"POST".equals(exchange.getRequestMethod())) {
			html(exchange, form("找回密码", "<input name=\"account\" placeholder=\"账号\"/><input name=\"mobile\" placeholder=\"手机号\"/>"
					+ "<input type=\"password\" name=\"password\" placeholder=\"新密码\"/>"));
			return;
		}
		String account = p.getOrDefault("account", "").trim();
		String password = p.getOrDefault("password", "");
		Long uid = store.findAccount(account);
		if (uid == null || !store.userInfo(uid).path("mb").asText().equals(p.getOrDefault("mobile", "").trim())) {
			html(exchange, reportError("account and mobile do not match"));
		} else if (password.isEmpty()) {
			html(exchange, reportError("a new password is required"));
		} else {
			store.setPassword(uid, password);
			html(exchange, success(account, password));
		}
	}

	/**
	 * change_pwd_base_url + passport/json/reset?username&oldPassword&newPassword&type ->
	 * ParkModifyPwdRes {result: "1" changed, "0" unknown account, wrong password or none new}.
	 */
	private void resetPassword(HttpExchange exchange) throws IOException {
		Map<String, String> p = params(exchange);
		Long uid = store.findAccount(p.getOrDefault("username", ""));
		String password = p.getOrDefault("newPassword", "");
		boolean done = uid != null && store.passwordMatches(uid, p.get("oldPassword")) && !password.isEmpty();
		if (done) {
			store.setPassword(uid, password);
		}
		ObjectNode res = NODES.objectNode();
		res.put("result", done ? "1" : "0");
		json(exchange, res);
	}

	/**
	 * GET /client/version/?system=android -> VersionBean of the OS's newest release, its package's
	 * download URL and size; 404 for an OS without one.
	 */
	private void version(HttpExchange exchange) throws IOException {
		String system = params(exchange).getOrDefault("system", "");
		JsonNode newest = null;
		for (JsonNode version : seed.path("versions")) {
			if (version.path("OS").asText().equalsIgnoreCase(system)
					&& (newest == null || version.path("VersionCode").asInt() > newest.path("VersionCode").asInt())) {
				newest = version;
			}
		}
		if (newest == null) {
			reply(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		ObjectNode res = Store.copy((ObjectNode) newest);
		res.remove("file");
		res.put("PackageDownloadUrl", downloadBase + packagePath(newest));
		res.put("PackageFileSize", String.valueOf(store.getFile(packagePath(newest)).length));
		json(exchange, res);
	}

	/**
	 * invite_code_url?account -> CheckHasInviteCodeRes {result "1", code "1" with the companies
	 * that invited the account in extendObject, "0" with none}; result "0" without an account.
	 */
	private void inviteCodes(HttpExchange exchange) throws IOException {
		String account = params(exchange).getOrDefault("account", "");
		ObjectNode res = NODES.objectNode();
		ArrayNode invites = store.inviteCodes(account);
		res.put("result", account.isEmpty() ? "0" : "1");
		res.put("code", invites.size() > 0 ? "1" : "0");
		res.put("extendObject", invites);
		json(exchange, res);
	}

	/** customer_servicers_url -> [CustomerServicers {Uid, Remark, Group}] of the servicers who are users. */
	private void servicers(HttpExchange exchange) throws IOException {
		ArrayNode res = NODES.arrayNode();
		for (JsonNode servicer : seed.path("servicers")) {
			if (store.hasUser(servicer.path("uid").asLong())) {
				ObjectNode row = res.addObject();
				row.put("Uid", servicer.path("uid").asText());
				row.put("Remark", servicer.path("remark").asText());
				row.put("Group", servicer.path("group").asText());
			}
		}
		json(exchange, res);
	}

	private static String form(String title, String fields) {
		return htmlPage(title, "<h1>" + title + "</h1><form method=\"post\">" + fields + "<button type=\"submit\">" + title + "</button></form>");
	}

	/** The answer page whose script gives the app the account and password. */
	private static String success(String account, String password) {
		return htmlPage("OK", "<script>pickPersonManager.success(" + NODES.textNode(account) + ", " + NODES.textNode(password) + ");</script>");
	}

	private static String reportError(String why) {
		return htmlPage("Error", "<script>pickPersonManager.reportError(" + NODES.textNode(why) + ");</script>");
	}
}
