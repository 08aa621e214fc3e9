/*
 * Stand-in for the app's server: the institution apps (corps of a type other than 1) on the HTTP
 * end. The groups of an institution (im_server_address + group/getgroups/org) and applying to
 * join one (institution_join_group_address + /index.php/interface/applyJoinGroup), and under
 * institution_root_url the privilege services, the news and the events as lists
 * (index.php/interface/...) and as pages (index.php/mobile/...). Which groups belong to which
 * institution, the services, news and events are read from stubs/server/seed-institution.json;
 * the groups themselves and their members are the Store's. Applications sent while it runs are
 * kept in memory.
 */
package com.solvinia.stubserver;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StubInstitution {

	public static final File SEED = new File("stubs/server/seed-institution.json");

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

	/** Event states: not begun, going on, over. */
	private static final int TODO = 1, ING = 2, FINISHED = 3;

	private final Store store;
	private final JsonNode seed;
	/** "gid/uid" of the applications to join a group, waiting for a manager. */
	private final Set<String> applications = new HashSet<String>();

	public StubInstitution(Store store) throws IOException {
		this.store = store;
		this.seed = new ObjectMapper().readTree(SEED);
	}

	public void register(HttpServer server) {
		server.createContext("/im/group/getgroups/org", this::groups);
		server.createContext("/institution/", this::institution);
	}

	/**
	 * GET ?cid&uid -> GroupsResponse {"gs": [{gid, cid, n, logo, mc (member count as text), in
	 * (whether uid is a member)}]}: the groups of the institution cid.
	 */
	private void groups(HttpExchange exchange) throws IOException {
		Map<String, String> query = StubHttp.params(exchange);
		long uid = num(query.get("uid"));
		ObjectNode res = NODES.objectNode();
		ArrayNode list = res.putArray("gs");
		for (JsonNode entry : seed.path("groups")) {
			long gid = entry.path("gid").asLong();
			if (entry.path("cid").asLong() != num(query.get("cid")) || !store.hasGroup(gid)) {
				continue;
			}
			JsonNode group = store.groups(Collections.singletonList(gid)).get(0);
			List<Long> members = store.memberIds(gid);
			ObjectNode row = list.addObject();
			row.put("gid", gid);
			row.put("cid", entry.path("cid").asLong());
			row.put("n", group.path("n").asText());
			row.put("logo", group.path("logo").asText());
			row.put("mc", String.valueOf(members.size()));
			row.put("in", members.contains(uid));
		}
		StubHttp.json(exchange, res);
	}

	private void institution(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = StubHttp.params(exchange);
		String op = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/institution/group/join/") && op.equals("applyJoinGroup")) {
			StubHttp.json(exchange, join(query));
		} else if (op.equals("getServiceList")) {
			StubHttp.json(exchange, serviceTypes(query));
		} else if (op.equals("getServiceItemList")) {
			StubHttp.json(exchange, list(seed.path("services"), query, "id", service(query)));
		} else if (op.equals("getInfoList")) {
			StubHttp.json(exchange, list(seed.path("news"), query, "id", row -> true));
		} else if (op.equals("getActList")) {
			StubHttp.json(exchange, list(seed.path("events"), query, "id", event(query)));
		} else if (op.equals("showServiceItem")) {
			page(exchange, find("services", query.get("id")), "name", "priceDesc", "detail");
		} else if (op.equals("showInfo")) {
			page(exchange, find("news", query.get("id")), "title", "content");
		} else if (op.equals("showAct")) {
			JsonNode event = find("events", query.get("id"));
			if (event != null) {
				ObjectNode shown = Store.copy((ObjectNode) event);
				shown.put("state", new String[] { "", "即将开始", "正在进行", "已结束" }[state(event)]);
				event = shown;
			}
			page(exchange, event, "title", "state", "content");
		} else {
			StubHttp.reply(exchange, 404, "text/plain", new byte[0]);
		}
	}

	/**
	 * ?uid&cid&groupId&... -> InstitutionJoinGroupRes {result, code, message}: result "1" when the
	 * application is taken; code 701 when uid is a member already, 703 when his application
	 * waits, 702 when the group takes none, 404 when the institution has no such group.
	 */
	private ObjectNode join(Map<String, String> query) {
		long uid = num(query.get("uid"));
		long gid = num(query.get("groupId"));
		JsonNode entry = null;
		for (JsonNode g : seed.path("groups")) {
			if (g.path("gid").asLong() == gid && g.path("cid").asLong() == num(query.get("cid"))) {
				entry = g;
			}
		}
		ObjectNode res = NODES.objectNode();
		res.put("result", "0");
		if (entry == null || !store.hasGroup(gid)) {
			res.put("code", "404");
			res.put("message", "群组不存在");
		} else if (store.memberIds(gid).contains(uid)) {
			res.put("code", "701");
			res.put("message", "已在群中");
		} else if (entry.path("closed").asBoolean()) {
			res.put("code", "702");
			res.put("message", "该群不接受申请");
		} else if (!applications.add(gid + "/" + uid)) {
			res.put("code", "703");
			res.put("message", "已申请，等待管理员审核");
		} else {
			res.put("result", "1");
			res.put("code", "0");
			res.put("message", "申请已提交");
		}
		return res;
	}

	/** ?cid&listNum&limitName&limitValue&limitOrder -> {"extendObject": [type]}, as list() pages. */
	private ObjectNode serviceTypes(Map<String, String> query) {
		ObjectNode res = list(seed.path("serviceTypes"), query, "id", row -> true);
		res.remove("pager");
		return res;
	}

	/** The services of the type serviceId (all with none or "0") whose name or detail has the keyword. */
	private static Filter service(Map<String, String> query) {
		String type = query.get("serviceId");
		String keyword = text(query.get("keyword"));
		return row -> (type == null || type.isEmpty() || type.equals("0") || type.equals(row.path("serviceId").asText()))
				&& (row.path("name").asText().toLowerCase().contains(keyword) || row.path("detail").asText().toLowerCase().contains(keyword));
	}

	/**
	 * The events of type 1 (not over), 2 (over) or 3 (uid signed up); with no type, all. Only those
	 * whose title has the keyword. Each row gets its state.
	 */
	private static Filter event(Map<String, String> query) {
		String type = text(query.get("type"));
		String keyword = text(query.get("keyword"));
		long uid = num(query.get("uid"));
		return row -> {
			int state = state(row);
			((ObjectNode) row).put("state", String.valueOf(state));
			boolean mine = false;
			for (JsonNode signup : row.path("signups")) {
				mine |= signup.asLong() == uid;
			}
			return row.path("title").asText().toLowerCase().contains(keyword)
					&& (type.isEmpty() || type.equals("1") && state != FINISHED || type.equals("2") && state == FINISHED || type.equals("3") && mine);
		};
	}

	private static int state(JsonNode event) {
		long now = System.currentTimeMillis() / 1000;
		return now < event.path("startTime").asLong() ? TODO : now <= event.path("endTime").asLong() ? ING : FINISHED;
	}

	private interface Filter {
		boolean keep(JsonNode row);
	}

	/**
	 * The rows of the institution cid that pass the filter, by id in limitOrder ("desc" or asc),
	 * listNum a page: {"result": "1", "pager": {currentPage, totalPages, totalRecords},
	 * "extendObject": [rows without cid]}. limitValue is where the page starts: after that id
	 * going down (the last id shown), or from that id going up.
	 */
	private static ObjectNode list(JsonNode rows, Map<String, String> query, String idKey, Filter filter) {
		boolean desc = "desc".equals(query.get("limitOrder"));
		List<JsonNode> found = new ArrayList<JsonNode>();
		for (JsonNode row : rows) {
			if (row.path("cid").asLong() == num(query.get("cid"))) {
				JsonNode copy = Store.copy(row);
				if (filter.keep(copy)) {
					found.add(copy);
				}
			}
		}
		found.sort((a, b) -> Long.compare(num(a.path(idKey).asText()), num(b.path(idKey).asText())) * (desc ? -1 : 1));
		int size = Math.max(1, (int) num(query.get("listNum")));
		int start = 0;
		String limit = query.get("limitValue");
		if (limit != null && !limit.isEmpty()) {
			while (start < found.size() && (desc ? num(found.get(start).path(idKey).asText()) >= num(limit)
					: num(found.get(start).path(idKey).asText()) < num(limit))) {
				start++;
			}
		}
		ObjectNode res = NODES.objectNode();
		res.put("result", "1");
		ObjectNode pager = res.putObject("pager");
		pager.put("currentPage", start / size + 1);
		pager.put("totalPages", (found.size() + size - 1) / size);
		pager.put("totalRecords", found.size());
		ArrayNode list = res.putArray("extendObject");
		for (JsonNode row : found.subList(start, Math.min(found.size(), start + size))) {
			((ObjectNode) row).remove(Arrays.asList("cid", "content", "signups", "serviceId"));
			list.add(row);
		}
		return res;
	}

	private JsonNode find(String kind, String id) {
		for (JsonNode row : seed.path(kind)) {
			if (row.path("id").asText().equals(id)) {
				return row;
			}
		}
		return null;
	}

	/** The row's fields as a web page: the first as the heading, the others as paragraphs. */
	private static void page(HttpExchange exchange, JsonNode row, String... fields) throws IOException {
		if (row == null) {
			StubHttp.reply(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
		html.append(escape(row.path(fields[0]).asText())).append("</title></head><body><h1>").append(escape(row.path(fields[0]).asText())).append("</h1>");
		for (int i = 1; i < fields.length; i++) {
			html.append("<p>").append(escape(row.path(fields[i]).asText())).append("</p>");
		}
		html.append("</body></html>");
		StubHttp.reply(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String text(String value) {
		return value == null ? "" : value.trim().toLowerCase();
	}

	private static long num(String text) {
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
