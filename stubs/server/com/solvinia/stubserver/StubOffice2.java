/*
 * Stand-in for the app's server: the HTTP endpoints of the office apps diary (日志), joint work
 * (协同), tasks (任务) and the announcement detail, answered from the diaries, joint works, tasks,
 * notice bodies and files of stubs/server/seed-office2.json and the workers of the Store; the
 * attachments are files of StubOfficeFiles, named by their ids.
 */
package com.solvinia.stubserver;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StubOffice2 {

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;
	private static final String[] DEGREES = { "", "一般", "紧急", "非常紧急" };

	private final Store store;
	private final StubOfficeFiles files;
	private final List<ObjectNode> diaries = new ArrayList<ObjectNode>();
	private final List<ObjectNode> joints = new ArrayList<ObjectNode>();
	private final List<ObjectNode> tasks = new ArrayList<ObjectNode>();
	private final Map<String, ObjectNode> noticeBodies = new HashMap<String, ObjectNode>();

	public StubOffice2(Store store, StubOfficeFiles files) throws IOException {
		this.store = store;
		this.files = files;
		JsonNode root = new ObjectMapper().readTree(new File("stubs/server/seed-office2.json"));
		for (JsonNode file : root.path("files")) {
			files.put(file.path("id").asText(), file.path("name").asText(), file.path("text").asText().getBytes(StandardCharsets.UTF_8));
		}
		for (JsonNode diary : root.path("diaries")) {
			diaries.add((ObjectNode) diary);
		}
		for (JsonNode joint : root.path("joints")) {
			joints.add((ObjectNode) joint);
		}
		for (JsonNode task : root.path("tasks")) {
			tasks.add((ObjectNode) task);
		}
		for (JsonNode body : root.path("noticeBodies")) {
			noticeBodies.put(body.path("notice_id").asText(), (ObjectNode) body);
		}
	}

	public void register(HttpServer server) {
		server.createContext("/diary/index.php/api/", this::diary);
		server.createContext("/joint/api/", this::joint);
		server.createContext("/task/index.php/interface/", this::task);
		server.createContext("/announcement/api/view/", this::noticeView);
	}

	// ---- diary: diary_root_url + index.php/api/{list,view,getComments,comment,create}

	private synchronized void diary(HttpExchange exchange) throws IOException {
		Map<String, String> p = params(exchange);
		String op = exchange.getRequestURI().getPath().substring("/diary/index.php/api/".length()).replace("/", "");
		long cid = num(p.get("cid"));
		long wid = num(p.get("wid"));
		ObjectNode res = NODES.objectNode();
		if ("list".equals(op)) {
			// flag dept: the diaries of the workers sharing a department with wid; mine: wid's own
			List<Long> depts = deptsOf(cid, wid);
			List<ObjectNode> found = new ArrayList<ObjectNode>();
			for (ObjectNode diary : diaries) {
				long author = diary.path("wid").asLong();
				boolean mine = author == wid;
				boolean dept = !Collections.disjoint(depts, deptsOf(cid, author));
				if (diary.path("cid").asLong() == cid && ("mine".equals(p.get("flag")) ? mine : dept)) {
					found.add(diary);
				}
			}
			ArrayNode list = res.putArray("ext");
			for (ObjectNode diary : page(found, "log_id", num(p.get("newer_than")), num(p.get("older_than")), (int) num(p.get("rowsofpage")))) {
				ObjectNode row = list.addObject();
				row.put("log_id", diary.path("log_id").asText());
				row.put("log_title", diary.path("log_title").asText());
				row.put("worker_name", workerName(cid, diary.path("wid").asLong()));
				row.put("headpic_url", "");
				row.put("log_time", diary.path("created").asText());
				row.put("created", diary.path("created").asText());
			}
		} else if ("view".equals(op)) {
			ObjectNode diary = find(diaries, "log_id", p.get("id"));
			if (diary == null) {
				res.putNull("ext");
			} else {
				ObjectNode ext = res.putObject("ext");
				ext.put("log_cot", diary.path("log_cot").asText());
				ext.put("attach", files.list(diary.path("attach").asText(), null, "attach_name", "attach_uri"));
			}
		} else if ("getComments".equals(op)) {
			ObjectNode diary = find(diaries, "log_id", p.get("id"));
			ArrayNode list = res.putArray("ext");
			if (diary != null) {
				for (JsonNode comment : diary.path("comments")) {
					if (list.size() < num(p.get("rowsofpage"))) {
						ObjectNode row = list.addObject();
						row.put("worker_name", workerName(cid, comment.path("wid").asLong()));
						row.put("review_cot", comment.path("cot").asText());
						row.put("headpic_url", "");
					}
				}
			}
		} else if ("comment".equals(op)) {
			ObjectNode diary = find(diaries, "log_id", p.get("id"));
			String cot = p.get("cot");
			if (diary == null || cot == null || cot.trim().isEmpty()) {
				res.put("result", "-1");
			} else {
				ObjectNode comment = array(diary, "comments").addObject();
				comment.put("wid", wid);
				comment.put("cot", cot);
				res.put("result", "1");
			}
		} else if ("create".equals(op)) {
			String cot = p.get("cot");
			if (cot == null || p.get("title") == null || workerName(cid, wid).isEmpty()) {
				res.put("result", "0");
			} else {
				ObjectNode diary = NODES.objectNode();
				diary.put("log_id", String.valueOf(nextId(diaries, "log_id")));
				diary.put("cid", cid);
				diary.put("wid", wid);
				diary.put("log_title", p.get("title"));
				diary.put("log_cot", cot);
				diary.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				diary.put("attach", "");
				diaries.add(diary);
				res.put("result", "1");
			}
		} else {
			reply(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		json(exchange, res);
	}

	// ---- joint work: joint_root_url + api/{list,view,comments,comment,create}

	private synchronized void joint(HttpExchange exchange) throws IOException {
		Map<String, String> p = params(exchange);
		String op = exchange.getRequestURI().getPath().substring("/joint/api/".length()).replace("/", "");
		long cid = num(p.get("cid"));
		long wid = num(p.get("wid"));
		ObjectNode res = NODES.objectNode();
		if ("list".equals(op)) {
			// wait: sent to wid and not yet handled by wid; over: handled; mine: started by wid
			String flag = p.get("flag");
			List<ObjectNode> found = new ArrayList<ObjectNode>();
			for (ObjectNode joint : joints) {
				boolean to = ids(joint.path("cot_towids").asText()).contains(wid);
				boolean done = ids(joint.path("done_wids").asText()).contains(wid);
				if (joint.path("cid").asLong() == cid
						&& ("mine".equals(flag) ? joint.path("wid").asLong() == wid : to && ("over".equals(flag) == done))) {
					found.add(joint);
				}
			}
			ArrayNode list = res.putArray("ext");
			for (ObjectNode joint : page(found, "cot_id", num(p.get("newer_than")), num(p.get("older_than")), (int) num(p.get("rowsofpage")))) {
				ObjectNode row = list.addObject();
				row.put("cot_id", joint.path("cot_id").asInt());
				row.put("cot_title", joint.path("cot_title").asText());
				row.put("cot_worker_name", workerName(cid, joint.path("wid").asLong()));
				row.put("cot_worker_avatar", "");
				if ("mine".equals(flag)) {
					row.put("cot_create_time", joint.path("cot_create_time").asText());
				} else {
					row.put("task_id", joint.path("cot_id").asText());
					row.put("task_create_time", joint.path("cot_create_time").asText());
					row.put("cot_need_reply", joint.path("cot_need_reply").asInt());
				}
			}
		} else if ("view".equals(op)) {
			ObjectNode joint = find(joints, "cot_id", p.get("cot_id"));
			if (joint == null) {
				res.putNull("ext");
			} else {
				// a work that asks for no reply is handled once its receiver has read it
				if (joint.path("cot_need_reply").asInt() != 1) {
					handled(joint, wid);
				}
				ObjectNode ext = res.putObject("ext");
				ext.put("cot_content", joint.path("cot_content").asText());
				ext.put("cot_worker_deptname", deptName(cid, joint.path("wid").asLong()));
				ext.put("cot_attaches", files.list(joint.path("cot_attaches").asText(), null, "attach_name", "attach_url"));
			}
		} else if ("comments".equals(op)) {
			ObjectNode joint = find(joints, "cot_id", p.get("cot_id"));
			ArrayNode list = res.putArray("ext");
			if (joint != null) {
				for (JsonNode comment : joint.path("comments")) {
					ObjectNode row = list.addObject();
					long author = comment.path("wid").asLong();
					row.put("comment_worker_name", workerName(cid, author));
					row.put("comment_worker_deptname", deptName(cid, author));
					row.put("comment_content", comment.path("content").asText());
					row.put("comment_wid", String.valueOf(author));
					row.put("comment_create_time", comment.path("time").asText());
					row.put("comment_worker_avatar", "");
				}
			}
		} else if ("comment".equals(op)) {
			ObjectNode joint = find(joints, "cot_id", p.get("cot_id"));
			String content = p.get("content");
			if (joint == null || content == null || content.trim().isEmpty()) {
				res.put("result", "0");
			} else {
				ObjectNode comment = array(joint, "comments").addObject();
				comment.put("wid", wid);
				comment.put("content", content);
				comment.put("time", String.valueOf(System.currentTimeMillis() / 1000));
				handled(joint, wid);
				res.put("result", "1");
			}
		} else if ("create".equals(op)) {
			if (ids(p.get("cot_towids")).isEmpty() || p.get("cot_title") == null || workerName(cid, wid).isEmpty()) {
				res.put("result", "0");
			} else {
				ObjectNode joint = NODES.objectNode();
				joint.put("cot_id", nextId(joints, "cot_id"));
				joint.put("cid", cid);
				joint.put("wid", wid);
				joint.put("cot_title", p.get("cot_title"));
				joint.put("cot_content", p.get("cot_content"));
				joint.put("cot_towids", p.get("cot_towids"));
				joint.put("done_wids", "");
				joint.put("cot_need_reply", (int) num(p.get("cot_need_reply")));
				joint.put("cot_create_time", String.valueOf(System.currentTimeMillis() / 1000));
				joint.put("cot_attaches", p.getOrDefault("cot_attaches", ""));
				joint.putArray("comments");
				joints.add(joint);
				res.put("result", "1");
			}
		} else {
			reply(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		json(exchange, res);
	}

	private static void handled(ObjectNode joint, long wid) {
		List<Long> done = ids(joint.path("done_wids").asText());
		if (ids(joint.path("cot_towids").asText()).contains(wid) && !done.contains(wid)) {
			done.add(wid);
			joint.put("done_wids", join(done));
		}
	}

	// ---- tasks: task_root_url + index.php/interface/{getList,getTask,addTask,editTask,...}

	private synchronized void task(HttpExchange exchange) throws IOException {
		Map<String, String> p = params(exchange);
		String op = exchange.getRequestURI().getPath().substring("/task/index.php/interface/".length()).replace("/", "");
		long uid = num(p.get("uid"));
		long cid = num(p.get("cid"));
		long now = System.currentTimeMillis() / 1000;
		ObjectNode res = NODES.objectNode();
		if ("getList".equals(op)) {
			// listType 1: charged with or partner in (state 1 running, 2 ended, 3 overdue);
			// 2: started by uid; 3: copied to uid (state 1 running, 2 ended)
			int listType = (int) num(p.get("listType"));
			int state = (int) num(p.get("state"));
			String search = p.get("search");
			List<ObjectNode> found = new ArrayList<ObjectNode>();
			for (ObjectNode task : tasks) {
				boolean ended = task.path("state").asInt() != 1;
				boolean overdue = !ended && task.path("deadline").asLong() < now;
				boolean mine = listType == 1 ? task.path("charger").asLong() == uid || ids(task.path("partners").asText()).contains(uid)
						: listType == 2 ? task.path("createUser").asLong() == uid : ids(task.path("ccIds").asText()).contains(uid);
				boolean inState = state == 2 ? ended : listType == 1 ? (state == 3) == overdue && !ended : !ended;
				if (task.path("cid").asLong() == cid && mine && inState && (search == null || task.path("title").asText().contains(search))) {
					found.add(task);
				}
			}
			found.sort((a, b) -> Long.compare(b.path("updateTime").asLong(), a.path("updateTime").asLong()));
			ArrayNode list = res.putArray("extendObject");
			int offset = (int) num(p.get("offset"));
			for (int i = offset; i < found.size() && i < offset + num(p.get("listNum")); i++) {
				ObjectNode task = found.get(i);
				ObjectNode row = list.addObject();
				row.put("taskId", task.path("taskId").asText());
				row.put("title", task.path("title").asText());
				row.put("updateTime", task.path("updateTime").asText());
				row.put("lastFeedback", lastFeedback(task));
				row.put("progress", task.path("progress").asText());
				row.put("createUser", task.path("createUser").asText());
				row.put("degree", DEGREES[task.path("degree").asInt()]);
				row.put("charger", task.path("charger").asText());
				row.put("chargerName", workerName(cid, task.path("charger").asLong()));
				row.put("deadline", task.path("deadline").asText());
			}
			res.put("result", "1");
			json(exchange, res);
			return;
		}
		if ("getTask".equals(op)) {
			ObjectNode task = find(tasks, "taskId", p.get("taskId"));
			if (task == null) {
				res.put("result", "0");
			} else {
				res.put("result", "1");
				ObjectNode ext = res.putObject("extendObject");
				ext.put("createUser", task.path("createUser").asText());
				ext.put("createUserName", workerName(cid, task.path("createUser").asLong()));
				ext.put("title", task.path("title").asText());
				ext.put("createTime", task.path("createTime").asText());
				ext.put("description", task.path("description").asText());
				ext.put("progress", task.path("progress").asText());
				ext.put("deadline", task.path("deadline").asText());
				ext.put("charger", task.path("charger").asText());
				ext.put("chargerName", workerName(cid, task.path("charger").asLong()));
				ext.put("partners", task.path("partners").asText());
				List<String> names = new ArrayList<String>();
				for (long partner : ids(task.path("partners").asText())) {
					names.add(workerName(cid, partner));
				}
				ext.put("partnersName", String.join(",", names));
				ext.put("degree", DEGREES[task.path("degree").asInt()]);
				ext.put("fileList", files.list(task.path("fileIds").asText(), "fileId", "fileName", "filePath", "fileSize"));
				ArrayNode subTasks = ext.putArray("subTaskList");
				for (ObjectNode sub : tasks) {
					if (sub.path("pId").asText().equals(task.path("taskId").asText())) {
						ObjectNode row = subTasks.addObject();
						row.put("charger", workerName(cid, sub.path("charger").asLong()));
						row.put("title", sub.path("title").asText());
						row.put("lastFeedback", lastFeedback(sub));
						row.put("deadline", sub.path("deadline").asText());
						row.put("progress", sub.path("progress").asText());
					}
				}
				ArrayNode feedbacks = ext.putArray("feedbackList");
				for (JsonNode feedback : task.path("feedbacks")) {
					ObjectNode row = feedbacks.addObject();
					row.put("content", feedback.path("content").asText());
					row.put("createTime", feedback.path("createTime").asText());
					row.put("createUser", feedback.path("createUser").asText());
					row.put("createUserName", workerName(cid, feedback.path("createUser").asLong()));
				}
			}
			json(exchange, res);
			return;
		}
		ObjectNode task = "addTask".equals(op) ? null : find(tasks, "taskId", p.get("taskId"));
		String message = null;
		if (workerName(cid, uid).isEmpty()) {
			message = "无效的用户";
		} else if ("addTask".equals(op) || "editTask".equals(op)) {
			if (blank(p.get("title")) || blank(p.get("description")) || workerName(cid, num(p.get("charger"))).isEmpty()) {
				message = "任务信息不完整";
			} else if ("editTask".equals(op) && (task == null || task.path("createUser").asLong() != uid)) {
				message = "不能编辑此任务";
			} else {
				if (task == null) {
					task = NODES.objectNode();
					task.put("taskId", String.valueOf(nextId(tasks, "taskId")));
					task.put("cid", cid);
					task.put("pId", p.containsKey("pId") ? p.get("pId") : "");
					task.put("createUser", uid);
					task.put("createTime", String.valueOf(now));
					task.put("progress", "0");
					task.put("state", 1);
					task.putArray("feedbacks");
					tasks.add(task);
				}
				task.put("title", p.get("title"));
				task.put("description", p.get("description"));
				task.put("deadline", p.get("deadline"));
				task.put("degree", (int) Math.max(1, Math.min(3, num(p.get("degree")))));
				task.put("charger", p.get("charger"));
				task.put("partners", join(ids(p.get("partners"))));
				task.put("ccIds", join(ids(p.get("ccIds"))));
				task.put("fileIds", join(ids(task.path("fileIds").asText() + "," + p.getOrDefault("fileIds", ""))));
			}
		} else if (task == null) {
			message = "任务不存在";
		} else if ("addFeedback".equals(op)) {
			// the feedback's files join the task's
			feedback(task, uid, p.get("content"), now);
			task.put("fileIds", join(ids(task.path("fileIds").asText() + "," + p.getOrDefault("fileIds", ""))));
		} else if ("addCc".equals(op)) {
			List<Long> cc = ids(task.path("ccIds").asText());
			for (long id : ids(p.get("ccIds"))) {
				if (!cc.contains(id)) {
					cc.add(id);
				}
			}
			task.put("ccIds", join(cc));
		} else if ("updateProgress".equals(op)) {
			task.put("progress", String.valueOf(Math.max(0, Math.min(100, num(p.get("progress"))))));
			feedback(task, uid, p.get("content"), now);
		} else if ("endTask".equals(op)) {
			task.put("state", 1 + Math.max(1, num(p.get("state"))));
			task.put("evaluateType", num(p.get("evaluateType")));
			feedback(task, uid, p.get("content"), now);
		} else {
			reply(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		if (message == null) {
			task.put("updateTime", String.valueOf(now));
		}
		res.put("result", message == null ? "1" : "0");
		res.put("message", message == null ? "" : message);
		json(exchange, res);
	}

	private static void feedback(ObjectNode task, long uid, String content, long now) {
		if (!blank(content)) {
			ObjectNode feedback = array(task, "feedbacks").addObject();
			feedback.put("content", content);
			feedback.put("createTime", String.valueOf(now));
			feedback.put("createUser", String.valueOf(uid));
		}
	}

	private static String lastFeedback(ObjectNode task) {
		JsonNode feedbacks = task.path("feedbacks");
		return feedbacks.size() == 0 ? "" : feedbacks.get(feedbacks.size() - 1).path("content").asText();
	}

	// ---- announcement detail: annoucement_root_url + api/view/?notice_id&cid&wid

	private synchronized void noticeView(HttpExchange exchange) throws IOException {
		ObjectNode body = noticeBodies.get(params(exchange).get("notice_id"));
		ObjectNode res = NODES.objectNode();
		if (body == null) {
			res.putNull("ext");
		} else {
			ObjectNode ext = res.putObject("ext");
			ext.put("notice_content", body.path("notice_content").asText());
			ext.put("notice_attaches", files.list(body.path("notice_attaches").asText(), "attach_id", "attach_name", "attach_url", null, "attach_size", "attach_type"));
		}
		json(exchange, res);
	}

	// ---- helpers

	private ObjectNode worker(long cid, long wid) {
		for (JsonNode worker : store.workers(Collections.singletonList(cid))) {
			if (worker.path("wid").asLong() == wid) {
				return (ObjectNode) worker;
			}
		}
		return null;
	}

	private String workerName(long cid, long wid) {
		ObjectNode worker = worker(cid, wid);
		return worker == null ? "" : worker.path("fn").asText();
	}

	private List<Long> deptsOf(long cid, long wid) {
		List<Long> depts = new ArrayList<Long>();
		ObjectNode worker = worker(cid, wid);
		if (worker != null) {
			for (JsonNode did : worker.path("dids")) {
				depts.add(did.asLong());
			}
		}
		return depts;
	}

	private String deptName(long cid, long wid) {
		List<Long> depts = deptsOf(cid, wid);
		if (!depts.isEmpty()) {
			for (JsonNode dept : store.depts(Collections.singletonList(cid))) {
				if (dept.path("id").asLong() == depts.get(0)) {
					return dept.path("fn").asText();
				}
			}
		}
		return "";
	}

	/** The rows with ids between newerThan and olderThan (0 = no bound), newest first, at most rows. */
	private static List<ObjectNode> page(List<ObjectNode> rows, String idKey, long newerThan, long olderThan, int size) {
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (ObjectNode row : rows) {
			long id = row.path(idKey).asLong();
			if ((newerThan == 0 || id > newerThan) && (olderThan == 0 || id < olderThan)) {
				found.add(row);
			}
		}
		found.sort((a, b) -> Long.compare(b.path(idKey).asLong(), a.path(idKey).asLong()));
		return found.subList(0, Math.min(size, found.size()));
	}

	private static ObjectNode find(List<ObjectNode> rows, String idKey, String id) {
		for (ObjectNode row : rows) {
			if (row.path(idKey).asText().equals(id)) {
				return row;
			}
		}
		return null;
	}

	private static long nextId(List<ObjectNode> rows, String idKey) {
		long max = 0;
		for (ObjectNode row : rows) {
			max = Math.max(max, row.path(idKey).asLong());
		}
		return max + 1;
	}

	private static ArrayNode array(ObjectNode node, String key) {
		return node.path(key).isArray() ? (ArrayNode) node.get(key) : node.putArray(key);
	}

	private static List<Long> ids(String text) {
		List<Long> ids = new ArrayList<Long>();
		if (text != null) {
			for (String part : text.split(",")) {
				if (!part.trim().isEmpty()) {
					ids.add(num(part.trim()));
				}
			}
		}
		return ids;
	}

	private static String join(List<Long> ids) {
		StringBuilder text = new StringBuilder();
		for (long id : ids) {
			text.append(text.length() == 0 ? "" : ",").append(id);
		}
		return text.toString();
	}

	private static boolean blank(String text) {
		return text == null || text.trim().isEmpty();
	}

	private static long num(String text) {
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The query parameters, and for a form POST those of the body too. */}
