/*
 * Stand-in for the app's server: cost control (成本, under cost_control_root_url = /costcontrol/)
 * past its lists, which StubOffice1 answers from the same forms. view.json gives a form's detail,
 * comment.json its opinions, preperson.json the workers earlier in its line, m/mob.forms/ with
 * act=save2tasks records the current approver's decision (who acts next, the opinion, changed
 * amounts), and attach/ serves the forms' attachments. What each form holds (its fields, rows,
 * attachments and opinions) is read from stubs/server/seed-cost.json, keyed by fl_id, and kept in
 * memory; the workers come from the Store.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubCostControl {

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;
	private static final Pattern DETAIL = Pattern.compile("detail\\[(\\d+)\\]\\[(\\w+)\\]");

	/** The forms and their workflow state (approver, handled, cc, fl_result), shared with the lists. */
	private final StubOffice1 office;
	/**
	 * By fl_id: {fl_title, the form's own fields and detail rows, attach [{fa_showname,
	 * fa_showtype, data}], msgs [{wid, tit, msg, time}]}.
	 */
	private final ObjectNode contents;

	public StubCostControl(StubOffice1 office) throws IOException {
		this.office = office;
		contents = (ObjectNode) new ObjectMapper().readTree(new File("stubs/server/seed-cost.json")).path("forms");
	}

	public void register(HttpServer server) {
		server.createContext("/costcontrol/m/mob.forms/", this::forms);
		server.createContext("/costcontrol/app/100007/v1.0/comment.json", this::comments);
		server.createContext("/costcontrol/app/100007/v1.0/preperson.json", this::prePersons);
		server.createContext("/costcontrol/attach/", this::attachment);
	}

	/** GET m/mob.forms/view.json, or POST m/mob.forms/ (act=save2tasks). */
	private void forms(HttpExchange exchange) throws IOException {
		Map<String, String> p = StubHttp.params(exchange);
		if (exchange.getRequestURI().getPath().endsWith("/view.json")) {
			view(exchange, p);
		} else if ("save2tasks".equals(p.get("act"))) {
			save(exchange, p);
		} else {
			StubHttp.reply(exchange, 404, "text/plain", new byte[0]);
		}
	}

	/**
	 * view.json?flid&wid&cid -> {"ext": {the form's fields and rows, fl_title, fl_result, fl_wid,
	 * fl_wid_name, fl_wid_dept, attach [{fa_showname, fa_showtype, fa_url}], formsmsg [{fm_msg,
	 * tit, fm_time, fm_wid, fm_worker_name}], formsdone_line [{fd_wid, fd_tag}]}}: the table of
	 * the form's type (ftid). A form of another corp, or one the worker has no part in, is 404.
	 */
	private void view(HttpExchange exchange, Map<String, String> p) throws IOException {
		synchronized (office) {
			ObjectNode form = visible(p);
			if (form == null) {
				StubHttp.reply(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			long cid = form.path("cid").asLong();
			String id = form.path("fl_id").asText();
			ObjectNode ext = NODES.objectNode();
			Iterator<Map.Entry<String, JsonNode>> fields = contents.path(id).getFields();
			while (fields.hasNext()) {
				Map.Entry<String, JsonNode> field = fields.next();
				if (!field.getKey().equals("attach") && !field.getKey().equals("msgs")) {
					ext.put(field.getKey(), field.getValue());
				}
			}
			ext.put("fl_id", id);
			ext.put("fl_result", form.path("fl_result").asText());
			ext.put("fl_wid", form.path("fl_wid").asText());
			ext.put("fl_wid_name", office.workerName(cid, form.path("fl_wid").asLong()));
			ext.put("fl_wid_dept", office.deptPath(cid, form.path("fl_wid").asLong()));
			ArrayNode attach = ext.putArray("attach");
			int n = 0;
			for (JsonNode file : contents.path(id).path("attach")) {
				ObjectNode row = attach.addObject();
				row.put("fa_showname", file.path("fa_showname").asText());
				row.put("fa_showtype", file.path("fa_showtype").asText());
				row.put("fa_url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/costcontrol/attach/" + id + "/" + n++);
			}
			ArrayNode msgs = ext.putArray("formsmsg");
			for (JsonNode msg : contents.path(id).path("msgs")) {
				ObjectNode row = msgs.addObject();
				row.put("fm_msg", msg.path("msg").asText());
				row.put("tit", msg.path("tit").asText());
				row.put("fm_time", msg.path("time").asText());
				row.put("fm_wid", msg.path("wid").asText());
				row.put("fm_worker_name", office.workerName(cid, msg.path("wid").asLong()));
			}
			ArrayNode line = ext.putArray("formsdone_line");
			for (JsonNode step : form.path("handled")) {
				ObjectNode row = line.addObject();
				row.put("fd_wid", step.path("wid").asText());
				row.put("fd_tag", step.path("tag").asText());
			}
			ObjectNode res = NODES.objectNode();
			res.put("ext", ext);
			StubHttp.json(exchange, res);
		}
	}

	/** comment.json?sqid&wid&cid -> {"ext": [{headpic, dept_name, username, worker_id, comment, post_time}]}. */
	private void comments(HttpExchange exchange) throws IOException {
		Map<String, String> p = StubHttp.params(exchange);
		p.put("flid", p.get("sqid"));
		synchronized (office) {
			ObjectNode form = visible(p);
			ObjectNode res = NODES.objectNode();
			ArrayNode ext = res.putArray("ext");
			for (JsonNode msg : form == null ? NODES.arrayNode() : contents.path(form.path("fl_id").asText()).path("msgs")) {
				long cid = form.path("cid").asLong(), wid = msg.path("wid").asLong();
				String dept = office.deptPath(cid, wid);
				ObjectNode row = ext.addObject();
				row.put("headpic", "");
				row.put("dept_name", dept.substring(dept.lastIndexOf('/') + 1));
				row.put("username", office.workerName(cid, wid));
				row.put("worker_id", String.valueOf(wid));
				row.put("comment", msg.path("msg").asText());
				row.put("post_time", msg.path("time").asText());
			}
			StubHttp.json(exchange, res);
		}
	}

	/** preperson.json?sqid&wid&cid -> {"ext": [{wid, name}]}: the proposer and who handled the form, but the asker. */
	private void prePersons(HttpExchange exchange) throws IOException {
		Map<String, String> p = StubHttp.params(exchange);
		p.put("flid", p.get("sqid"));
		synchronized (office) {
			ObjectNode form = visible(p);
			ObjectNode res = NODES.objectNode();
			ArrayNode ext = res.putArray("ext");
			List<Long> wids = new ArrayList<Long>();
			if (form != null) {
				wids.add(form.path("fl_wid").asLong());
				for (JsonNode step : form.path("handled")) {
					wids.add(step.path("wid").asLong());
				}
			}
			for (long wid : new LinkedHashSet<Long>(wids)) {
				if (wid != StubOffice1.num(p.get("wid"))) {
					ObjectNode row = ext.addObject();
					row.put("wid", wid);
					row.put("name", office.workerName(form.path("cid").asLong(), wid));
				}
			}
			StubHttp.json(exchange, res);
		}
	}

	/**
	 * POST m/mob.forms/?act=save2tasks&fl_id&fd_result&fm_msg&fl_towid&fl_ccwid&wid&cid and the
	 * changed rows detail[n][extid], detail[n][<amount field>] -> {"code": 0}. Only the form's
	 * current approver acts (else code 1). agree2next, back2next and reply2next hand the form to
	 * fl_towid, a worker of the corp (else code 2); back2next marks the form and the earlier steps
	 * of the one it goes back to as sent back, who then replies. agree2over and disagree2over end
	 * it. The decision joins the form's line and its opinions, fl_ccwid (ids joined by commas) its
	 * copies, and each changed amount replaces the row's (id or sye_id = extid).
	 */
	private void save(HttpExchange exchange, Map<String, String> p) throws IOException {
		synchronized (office) {
			ObjectNode form = visible(p);
			long wid = StubOffice1.num(p.get("wid"));
			String result = p.getOrDefault("fd_result", "");
			long to = StubOffice1.num(p.get("fl_towid"));
			boolean over = result.equals("agree2over") || result.equals("disagree2over");
			ObjectNode res = NODES.objectNode();
			if (form == null || form.path("approver").asLong() != wid
					|| !over && !result.equals("agree2next") && !result.equals("back2next") && !result.equals("reply2next")) {
				res.put("code", 1);
			} else if (!over && office.workerName(form.path("cid").asLong(), to).isEmpty()) {
				res.put("code", 2);
			} else {
				String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
				String tag = result.substring(0, result.indexOf('2'));
				for (JsonNode earlier : form.path("handled")) {
					if (tag.equals("back") && earlier.path("wid").asLong() == to) {
						((ObjectNode) earlier).put("tag", "back");
					}
				}
				ObjectNode step = ((ArrayNode) form.get("handled")).addObject();
				step.put("wid", wid);
				step.put("tag", tag);
				step.put("time", now);
				form.put("approver", over ? 0 : to);
				form.put("fl_result", over || tag.equals("back") ? tag : "wait");
				form.put("update_time", now);
				for (String cc : p.getOrDefault("fl_ccwid", "").split(",")) {
					if (StubOffice1.num(cc) != 0 && !StubOffice1.contains(form.path("cc"), StubOffice1.num(cc))) {
						((ArrayNode) form.get("cc")).add(StubOffice1.num(cc));
					}
				}
				ObjectNode content = (ObjectNode) contents.path(form.path("fl_id").asText());
				ObjectNode msg = content.has("msgs") ? ((ArrayNode) content.get("msgs")).addObject() : content.putArray("msgs").addObject();
				msg.put("wid", wid);
				msg.put("tit", result);
				msg.put("msg", p.getOrDefault("fm_msg", ""));
				msg.put("time", now);
				for (Map.Entry<String, String> e : p.entrySet()) {
					Matcher m = DETAIL.matcher(e.getKey());
					if (m.matches() && !m.group(2).equals("extid")) {
						setAmount(content, p.get("detail[" + m.group(1) + "][extid]"), m.group(2), e.getValue());
					}
				}
				res.put("code", 0);
			}
			StubHttp.json(exchange, res);
		}
	}

	/** Sets the field of the row (anywhere in the form) whose id or sye_id is the given one. */
	private static void setAmount(JsonNode node, String id, String field, String value) {
		if (node.isObject() && node.has(field) && id != null && (id.equals(node.path("id").asText()) || id.equals(node.path("sye_id").asText()))) {
			((ObjectNode) node).put(field, value);
		}
		for (JsonNode child : node) {
			setAmount(child, id, field, value);
		}
	}

	/** GET attach/<fl_id>/<n>: the form's n-th attachment. */
	private void attachment(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().substring("/costcontrol/attach/".length()).split("/");
		JsonNode file = path.length == 2 ? contents.path(path[0]).path("attach").path((int) StubOffice1.num(path[1])) : NODES.nullNode();
		if (file.has("data")) {
			StubHttp.reply(exchange, 200, "application/octet-stream", file.path("data").asText().getBytes(StandardCharsets.UTF_8));
		} else {
			StubHttp.reply(exchange, 404, "text/plain", new byte[0]);
		}
	}

	/**
	 * The form flid of the corp cid that the worker wid proposed, handles, handled or is copied
	 * on; null otherwise.
	 */
	private ObjectNode visible(Map<String, String> p) {
		long wid = StubOffice1.num(p.get("wid"));
		for (ObjectNode form : office.costForms) {
			if (form.path("fl_id").asText().equals(p.get(p.containsKey("flid") ? "flid" : "fl_id"))
					&& form.path("cid").asLong() == StubOffice1.num(p.get("cid"))
					&& (form.path("fl_wid").asLong() == wid || form.path("approver").asLong() == wid
					|| StubOffice1.contains(form.path("cc"), wid) || StubOffice1.handled(form, wid) != null)) {
				return form;
			}
		}
		return null;
	}
}
