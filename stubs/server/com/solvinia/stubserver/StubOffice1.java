/*
 * Stand-in for the app's server: the office apps attendance (考勤), approvals (审批) and cost
 * control (成本). Attendance takes a PBPHPFrame of the app's own
 * protobuf classes (PhpKq messages in its body) posted to check_in_root_url and answers with a
 * PBPHPFrame of the same cmd (error_code and detail set on a refusal). Places, leaders, work
 * hours, records and reports are kept in memory, seeded from stubs/server/seed-office1.json;
 * the workers come from the Store. Approvals answer api/lists/, api/get_forms/ and
 * mobile/create/ (the form page; posted back it creates the approval), the pages of an approval
 * (mobile/view/, mobile/approve/ where its approver decides, mobile/edit/ for a draft), and
 * cost control m/mob.lists/ from the approvals and cost forms of the seed.
 */
package com.solvinia.stubserver;

import static com.solvinia.stubserver.StubHttp.json;
import static com.solvinia.stubserver.StubHttp.params;
import static com.solvinia.stubserver.StubHttp.readAll;
import static com.solvinia.stubserver.StubHttp.reply;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

import solvinia.protobuf.Phpframe.PBPHPFrame;
import solvinia.protobuf.oa.kq.PhpKq.Check;
import solvinia.protobuf.oa.kq.PhpKq.PBFetchTeamKqRecordsReq;
import solvinia.protobuf.oa.kq.PhpKq.PBFetchTeamKqRecordsResp;
import solvinia.protobuf.oa.kq.PhpKq.PBFetchWorkerKqPlacesReq;
import solvinia.protobuf.oa.kq.PhpKq.PBFetchWorkerKqPlacesResp;
import solvinia.protobuf.oa.kq.PhpKq.PBFetchWorkerKqRecordsReq;
import solvinia.protobuf.oa.kq.PhpKq.PBFetchWorkerKqRecordsResp;
import solvinia.protobuf.oa.kq.PhpKq.PBFetchWorkerKqReportsReq;
import solvinia.protobuf.oa.kq.PhpKq.PBFetchWorkerKqReportsResp;
import solvinia.protobuf.oa.kq.PhpKq.PBSendWorkerKqRecordReq;
import solvinia.protobuf.oa.kq.PhpKq.PBSendWorkerKqReportReq;
import solvinia.protobuf.oa.kq.PhpKq.Place;
import solvinia.protobuf.oa.kq.PhpKq.Signature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class StubOffice1 {

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

	/** Check.status: 1 absent, 2 on time, 3 late or early, 4 outside. */
	private static final int ABSENT = 1, ON_TIME = 2, LATE_OR_EARLY = 3, OUTSIDE = 4;

	private final Store store;
	private final List<ObjectNode> places = new ArrayList<ObjectNode>();
	private final List<Long> leaders = new ArrayList<Long>();
	private final String workStart;
	private final String workEnd;
	/** {id, cid, wid, date, check_in, check_out}: one a worker and day. */
	private final List<ObjectNode> records = new ArrayList<ObjectNode>();
	/** {id, cid, wid, check}: the sign-in reports. */
	private final List<ObjectNode> reports = new ArrayList<ObjectNode>();
	private final StubOfficeFiles files;
	/**
	 * The approvals: {id, cid, name, summary, create_time, proposer, approver (who acts now, 0 when
	 * ended), handled [{wid, result, opinion}], cc [wids], draft, status (1 in approval, 2 sent
	 * back, 3 ended), process_id, task_id, attachs (file ids, comma-separated)}.
	 */
	private final List<ObjectNode> approvals = new ArrayList<ObjectNode>();
	/**
	 * The cost control forms: {fl_id, cid, fl_ftid, fl_formtype, fl_wid (proposer), begin_time,
	 * update_time, approver (who acts now, 0 when ended), handled [{wid, tag, time}], cc [wids],
	 * fl_result, fl_tips, fl_title_flag}.
	 */
	final List<ObjectNode> costForms = new ArrayList<ObjectNode>();
	/** The approval form templates: {cid, category_name, forms [{id, name}]}. */
	private final List<ObjectNode> formCategories = new ArrayList<ObjectNode>();

	public StubOffice1(Store store, StubOfficeFiles files) throws IOException {
		this.store = store;
		this.files = files;
		JsonNode root = new ObjectMapper().readTree(new File("stubs/server/seed-office1.json"));
		JsonNode kq = root.path("attendance");
		for (JsonNode place : kq.path("places")) {
			places.add((ObjectNode) place);
		}
		for (JsonNode wid : kq.path("leaders")) {
			leaders.add(wid.asLong());
		}
		workStart = kq.path("workStart").asText();
		workEnd = kq.path("workEnd").asText();
		for (JsonNode record : kq.path("records")) {
			records.add((ObjectNode) record);
		}
		for (JsonNode report : kq.path("reports")) {
			reports.add((ObjectNode) report);
		}
		for (JsonNode approval : root.path("approvals")) {
			approvals.add((ObjectNode) approval);
		}
		for (JsonNode form : root.path("costForms")) {
			costForms.add((ObjectNode) form);
		}
		for (JsonNode category : root.path("forms")) {
			formCategories.add((ObjectNode) category);
		}
	}

	public void register(HttpServer server) {
		server.createContext("/checkin/", this::attendance);
		server.createContext("/approve/api/lists/", this::approveList);
		server.createContext("/approve/api/get_forms/", this::approveForms);
		server.createContext("/approve/mobile/create/", this::approveCreate);
		server.createContext("/approve/mobile/approve/", this::approvePage);
		server.createContext("/approve/mobile/view/", this::approvePage);
		server.createContext("/approve/mobile/edit/", this::approvePage);
		server.createContext("/costcontrol/m/mob.lists/", this::costList);
	}

	// ---- attendance: POST check_in_root_url with a PBPHPFrame {cmd, body}

	private synchronized void attendance(HttpExchange exchange) throws IOException {
		PBPHPFrame req = PBPHPFrame.parseFrom(readAll(exchange.getRequestBody()));
		PBPHPFrame.Builder res = PBPHPFrame.newBuilder().setCmd(req.getCmd()).setErrorCode(0);
		ByteString body = req.getBody();
		switch (req.getCmd()) {
		case Cmd_PBFetchWorkerKqPlacesReq: {
			Signature sig = PBFetchWorkerKqPlacesReq.parseFrom(body).getSignature();
			if (worker(sig) != null) {
				PBFetchWorkerKqPlacesResp.Builder resp = PBFetchWorkerKqPlacesResp.newBuilder()
						.setIsLeader(leaders.contains(sig.getWid()));
				for (ObjectNode place : placesOf(sig.getCid())) {
					resp.addPlaces(toPlace(place));
				}
				body(res, resp.build());
			} else {
				refuse(res, 403, "您不是该公司的员工");
			}
			break;
		}
		case Cmd_PBSendWorkerKqRecordReq:
			record(PBSendWorkerKqRecordReq.parseFrom(body), res);
			break;
		case Cmd_PBSendWorkerKqReportReq: {
			PBSendWorkerKqReportReq report = PBSendWorkerKqReportReq.parseFrom(body);
			Signature sig = report.getSignature();
			if (worker(sig) == null) {
				refuse(res, 403, "您不是该公司的员工");
			} else if (report.getCheck().getOutplaceImages().isEmpty()) {
				refuse(res, 400, "请上传照片");
			} else {
				ObjectNode row = NODES.objectNode();
				row.put("id", nextId(reports));
				row.put("cid", sig.getCid());
				row.put("wid", sig.getWid());
				row.put("check", toJson(report.getCheck().toBuilder().setCheckAt(now()).setStatus(OUTSIDE).build()));
				reports.add(row);
			}
			break;
		}
		case Cmd_PBFetchWorkerKqRecordsReq: {
			PBFetchWorkerKqRecordsReq fetch = PBFetchWorkerKqRecordsReq.parseFrom(body);
			PBFetchWorkerKqRecordsResp.Builder resp = PBFetchWorkerKqRecordsResp.newBuilder();
			for (ObjectNode row : page(rowsOf(records, fetch.getSignature()), fetch.getBeforeId(), fetch.getLimit())) {
				resp.addRecords(PBFetchWorkerKqRecordsResp.Record.newBuilder().setId(row.path("id").asLong())
						.setDate(row.path("date").asText()).setCheckIn(toCheck(row.path("check_in")))
						.setCheckOut(toCheck(row.path("check_out"))));
			}
			body(res, resp.build());
			break;
		}
		case Cmd_PBFetchWorkerKqReportsReq: {
			PBFetchWorkerKqReportsReq fetch = PBFetchWorkerKqReportsReq.parseFrom(body);
			PBFetchWorkerKqReportsResp.Builder resp = PBFetchWorkerKqReportsResp.newBuilder();
			for (ObjectNode row : page(rowsOf(reports, fetch.getSignature()), fetch.getBeforeId(), fetch.getLimit())) {
				resp.addReports(PBFetchWorkerKqReportsResp.Report.newBuilder().setId(row.path("id").asLong())
						.setCheck(toCheck(row.path("check"))));
			}
			body(res, resp.build());
			break;
		}
		case Cmd_PBFetchTeamKqRecordsReq: {
			PBFetchTeamKqRecordsReq fetch = PBFetchTeamKqRecordsReq.parseFrom(body);
			if (!leaders.contains(fetch.getSignature().getWid())) {
				refuse(res, 403, "没有查看部门考勤记录的权限");
			} else {
				body(res, team(fetch.getSignature(), fetch.getDate().isEmpty() ? today() : fetch.getDate()));
			}
			break;
		}
		default:
			refuse(res, 400, "unknown command");
		}
		reply(exchange, 200, "application/octet-stream", res.build().toByteArray());
	}

	/**
	 * A punch: type 1 at a place of the corp within its radius (or with the place's scanned QR
	 * code), type 2 outside (status 4). The
	 * day's first punch is the check-in (on time up to workStart), a later one the check-out (on
	 * time from workEnd). A place the corp no longer has gives 1024.
	 */
	private void record(PBSendWorkerKqRecordReq req, PBPHPFrame.Builder res) {
		Signature sig = req.getSignature();
		Check check = req.getCheck();
		if (worker(sig) == null) {
			refuse(res, 403, "您不是该公司的员工");
			return;
		}
		String time = new SimpleDateFormat("HH:mm").format(new Date());
		Check.Builder stored = check.toBuilder().setCheckAt(now());
		if (req.getType() == 2) {
			stored.setStatus(OUTSIDE).setOpText(check.getOutplaceCategory());
		} else {
			ObjectNode place = null;
			for (ObjectNode p : placesOf(sig.getCid())) {
				if (p.path("id").asLong() == check.getPid()) {
					place = p;
				}
			}
			if (place == null) {
				refuse(res, 1024, "打卡地点已更换,是否重新获取打卡地点?");
				return;
			}
			double distance = distance(place.path("longitude").asDouble(), place.path("latitude").asDouble(),
					check.getLongitude(), check.getLatitude());
			// a scanned code of the place ("data://com.solvinia.apps.kq/?pid=<id>&...") proves the worker is there
			boolean scanned = java.util.Arrays.asList(req.getQrcodeData().replaceFirst("^[^?]*\\?", "").split("&"))
					.contains("pid=" + check.getPid());
			if (!scanned && distance >= place.path("radius").asDouble()) {
				refuse(res, 400, "不在打卡范围内");
				return;
			}
			stored.setPname(place.path("name").asText());
		}
		ObjectNode day = null;
		for (ObjectNode row : rowsOf(records, sig)) {
			if (row.path("date").asText().equals(today())) {
				day = row;
			}
		}
		if (day == null) {
			day = NODES.objectNode();
			day.put("id", nextId(records));
			day.put("cid", sig.getCid());
			day.put("wid", sig.getWid());
			day.put("date", today());
			if (!stored.hasStatus()) {
				stored.setStatus(time.compareTo(workStart) <= 0 ? ON_TIME : LATE_OR_EARLY);
			}
			day.put("check_in", toJson(stored.build()));
			day.put("check_out", toJson(Check.newBuilder().setStatus(ABSENT).build()));
			records.add(day);
		} else {
			if (!stored.hasStatus()) {
				stored.setStatus(time.compareTo(workEnd) >= 0 ? ON_TIME : LATE_OR_EARLY);
			}
			day.put("check_out", toJson(stored.build()));
		}
	}

	/**
	 * The day's records of the workers sharing a department with the leader: absent (no check-in),
	 * late or early, and outside punches.
	 */
	private PBFetchTeamKqRecordsResp team(Signature sig, String date) {
		List<Long> depts = deptsOf(worker(sig));
		PBFetchTeamKqRecordsResp.Builder resp = PBFetchTeamKqRecordsResp.newBuilder();
		for (JsonNode worker : store.workers(Collections.singletonList(sig.getCid()))) {
			if (Collections.disjoint(depts, deptsOf(worker))) {
				continue;
			}
			ObjectNode day = null;
			for (ObjectNode row : records) {
				if (row.path("wid").asLong() == worker.path("wid").asLong() && row.path("date").asText().equals(date)) {
					day = row;
				}
			}
			PBFetchTeamKqRecordsResp.Record.Builder base = PBFetchTeamKqRecordsResp.Record.newBuilder()
					.setWname(worker.path("fn").asText()).setAvatar("");
			if (day == null) {
				resp.addAbsentList(base.clone().setType("1").setCheck(Check.newBuilder().setStatus(ABSENT)));
				continue;
			}
			String[] types = { "check_in", "check_out" };
			for (int i = 0; i < types.length; i++) {
				Check check = toCheck(day.path(types[i]));
				PBFetchTeamKqRecordsResp.Record.Builder row = base.clone().setType(String.valueOf(i + 1)).setCheck(check);
				if (check.getStatus() == LATE_OR_EARLY) {
					resp.addAbnormalList(row);
				} else if (check.getStatus() == OUTSIDE) {
					resp.addOutplaceList(row);
				} else if (check.getStatus() == ABSENT && i == 0) {
					resp.addAbsentList(row);
				}
			}
		}
		return resp.build();
	}

	// ---- approvals: approve_root_url + api/lists/

	/**
	 * GET api/lists/?tab_1&tab_2&tab_3&page&limit&wid&order&keyword&q&mkeyword&ts ->
	 * ApproveItemJson {pager {currentPage, totalPages, totalRecords}, rs [ApproveListItemUIBean]}.
	 * Tabs (tab_2/tab_3): 1/1 my applications in approval, 1/2 ended, 2/0 copied to me, 3/0 my
	 * drafts, 4/1 waiting for me, 4/2 handled by me. Sorted by create_time (order asc or desc); ts
	 * is the create_time to continue after; keyword filters on the title, fwid on the proposer's
	 * name, and mkeyword on either, answered as ApproveSeachItemJson {rs {title [], creator [],
	 * more [{title, creator} "1" when a section holds more than limit]}}.
	 */
	private synchronized void approveList(HttpExchange exchange) throws IOException {
		Map<String, String> p = params(exchange);
		long wid = num(p.get("wid"));
		String tab = p.get("tab_2") + "/" + p.get("tab_3");
		boolean asc = "asc".equals(p.get("order"));
		String ts = p.getOrDefault("ts", "");
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (ObjectNode a : approvals) {
			boolean mine = a.path("proposer").asLong() == wid;
			boolean ended = a.path("approver").asLong() == 0;
			boolean draft = a.path("draft").asBoolean();
			boolean in = "1/1".equals(tab) ? mine && !draft && !ended
					: "1/2".equals(tab) ? mine && !draft && ended
					: "2/0".equals(tab) ? contains(a.path("cc"), wid)
					: "3/0".equals(tab) ? mine && draft
					: "4/1".equals(tab) ? !draft && a.path("approver").asLong() == wid
					: "4/2".equals(tab) && resultOf(a, wid) != 0;
			String created = a.path("create_time").asText();
			if (in && !ts.isEmpty() && (asc ? created.compareTo(ts) <= 0 : created.compareTo(ts) >= 0)) {
				in = false;
			}
			String title = a.path("name").asText(), proposer = workerName(a.path("cid").asLong(), a.path("proposer").asLong());
			String keyword = p.getOrDefault("keyword", ""), fwid = p.getOrDefault("fwid", ""), mkeyword = p.getOrDefault("mkeyword", "");
			in = in && title.contains(keyword) && proposer.contains(fwid)
					&& (title.contains(mkeyword) || proposer.contains(mkeyword));
			if (in) {
				found.add(a);
			}
		}
		found.sort((x, y) -> (asc ? 1 : -1) * x.path("create_time").asText().compareTo(y.path("create_time").asText()));
		int limit = (int) Math.max(1, num(p.get("limit")));
		int page = (int) Math.max(1, num(p.get("page")));
		ObjectNode res = NODES.objectNode();
		String mkeyword = p.getOrDefault("mkeyword", "");
		if (!mkeyword.isEmpty()) {
			// the keyword search: {rs {title [rows matched by title], creator [by proposer], more [{title, creator}]}}
			ObjectNode rs = res.putObject("rs");
			ArrayNode byTitle = rs.putArray("title"), byCreator = rs.putArray("creator");
			for (ObjectNode a : found) {
				ArrayNode into = a.path("name").asText().contains(mkeyword) ? byTitle : byCreator;
				if (into.size() < limit) {
					into.add(approveRow(a, tab, wid));
				}
			}
			int titles = 0;
			for (ObjectNode a : found) {
				titles += a.path("name").asText().contains(mkeyword) ? 1 : 0;
			}
			ObjectNode more = rs.putArray("more").addObject();
			more.put("title", titles > limit ? "1" : "0");
			more.put("creator", found.size() - titles > limit ? "1" : "0");
			json(exchange, res);
			return;
		}
		ObjectNode pager = res.putObject("pager");
		pager.put("currentPage", page);
		pager.put("totalPages", (found.size() + limit - 1) / limit);
		pager.put("totalRecords", found.size());
		ArrayNode rs = res.putArray("rs");
		for (ObjectNode a : found.subList(Math.min(found.size(), (page - 1) * limit), Math.min(found.size(), page * limit))) {
			rs.add(approveRow(a, tab, wid));
		}
		json(exchange, res);
	}

	/** GET api/get_forms/?wid -> [NewFormList {category_name, forms [{id, name}]}] of the worker's corp. */
	private synchronized void approveForms(HttpExchange exchange) throws IOException {
		long wid = num(params(exchange).get("wid"));
		ArrayNode res = NODES.arrayNode();
		for (ObjectNode category : formCategories) {
			if (!workerName(category.path("cid").asLong(), wid).isEmpty()) {
				ObjectNode row = res.addObject();
				row.put("category_name", category.path("category_name").asText());
				row.put("forms", category.path("forms"));
			}
		}
		json(exchange, res);
	}

	/**
	 * mobile/create/?template_id&worker_id: GET gives the form page of the template; the page
	 * posts it back (summary, approver wid) and the approval is created, in approval with the
	 * approver; then the page calls pickPersonManager.onSubmitSuccess(1). Without an approver of
	 * the corp it is refused, as a draft's form is: {code 1, message}.
	 */
	private synchronized void approveCreate(HttpExchange exchange) throws IOException {
		Map<String, String> p = params(exchange);
		long wid = num(p.get("worker_id"));
		JsonNode template = null;
		long cid = 0;
		for (ObjectNode category : formCategories) {
			for (JsonNode form : category.path("forms")) {
				if (form.path("id").asText().equals(p.get("template_id")) && !workerName(category.path("cid").asLong(), wid).isEmpty()) {
					template = form;
					cid = category.path("cid").asLong();
				}
			}
		}
		if (template == null) {
			reply(exchange, 404, "text/html; charset=utf-8", "<html><body>no such form</body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (!"POST".equals(exchange.getRequestMethod())) {
			page(exchange, "<h1>" + esc(template.path("name").asText()) + "</h1>", DRAFT_FORM.replace("$summary", ""));
			return;
		}
		if (workerName(cid, num(p.get("approver"))).isEmpty()) {
			ObjectNode refused = NODES.objectNode();
			refused.put("code", 1);
			refused.put("message", "请选择审批人");
			json(exchange, refused);
			return;
		}
		ObjectNode a = NODES.objectNode();
		long id = 0;
		for (ObjectNode old : approvals) {
			id = Math.max(id, num(old.path("id").asText()));
		}
		a.put("id", String.valueOf(id + 1));
		a.put("cid", cid);
		a.put("name", template.path("name").asText());
		a.put("summary", p.getOrDefault("summary", ""));
		a.put("attachs", p.getOrDefault("attachs", ""));
		a.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		a.put("proposer", wid);
		a.put("approver", num(p.get("approver")));
		a.putArray("handled");
		a.putArray("cc");
		a.put("draft", false);
		a.put("status", "1");
		a.put("process_id", String.valueOf(9000 + id + 1));
		a.put("task_id", String.valueOf(7000 + id + 1));
		approvals.add(a);
		ObjectNode res = NODES.objectNode();
		res.put("code", 0);
		res.put("id", a.path("id").asText());
		json(exchange, res);
	}

	/** The form of a new approval or a draft: summary, approver (a wid) and attachs (uploaded file ids). */
	private static final String DRAFT_FORM = "<textarea name=\"summary\">$summary</textarea><input type=\"hidden\" name=\"approver\"/>"
			+ "<button type=\"button\" onclick=\"pickPersonManager.onPersonPicked('','')\">审批人</button>"
			+ "<input type=\"hidden\" name=\"attachs\"/><button type=\"button\" onclick=\"pickPersonManager.onUploadFile()\">附件</button>";

	/**
	 * The pages of an approval (form_list_id its id, worker_id the reader), shown to its proposer,
	 * approvers and those copied: mobile/view/ shows it; mobile/approve/ also holds, for the
	 * approver it waits for, the form of the decision (result 1 agree, 2 disagree, 4 send back;
	 * opinion; next, the wid of a further approver after an agreement); mobile/edit/ holds the
	 * form of a draft for its proposer. Posted back, the decision is recorded (the approval waits
	 * for the next approver, or ends: status 3, or 2 when sent back) or the draft is sent; the
	 * reply is {code 0}, or {code 1, message} when the worker may not do it.
	 */
	private synchronized void approvePage(HttpExchange exchange) throws IOException {
		Map<String, String> p = params(exchange);
		String kind = exchange.getRequestURI().getPath().split("/")[3];
		long wid = num(p.get("worker_id"));
		ObjectNode a = null;
		for (ObjectNode approval : approvals) {
			a = approval.path("id").asText().equals(p.get("form_list_id")) ? approval : a;
		}
		if (a == null || !(a.path("proposer").asLong() == wid || a.path("approver").asLong() == wid
				|| resultOf(a, wid) != 0 || contains(a.path("cc"), wid))) {
			reply(exchange, 404, "text/html; charset=utf-8", "<html><body>no such approval</body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		long cid = a.path("cid").asLong();
		boolean draft = a.path("draft").asBoolean();
		boolean acts = "approve".equals(kind) && !draft && a.path("approver").asLong() == wid;
		boolean edits = "edit".equals(kind) && draft && a.path("proposer").asLong() == wid;
		if ("POST".equals(exchange.getRequestMethod())) {
			int result = (int) num(p.get("result"));
			long next = num(acts ? p.get("next") : p.get("approver"));
			String refused = acts ? (result == 1 || result == 2 || result == 4 ? null : "请选择审批结果")
					: edits ? (workerName(cid, next).isEmpty() ? "请选择审批人" : null) : "无权操作";
			ObjectNode res = NODES.objectNode();
			res.put("code", refused == null ? 0 : 1);
			if (refused != null) {
				res.put("message", refused);
			} else if (acts) {
				ObjectNode step = ((ArrayNode) a.get("handled")).addObject();
				step.put("wid", wid);
				step.put("result", result);
				step.put("opinion", p.getOrDefault("opinion", ""));
				next = result == 1 && !workerName(cid, next).isEmpty() ? next : 0;
				a.put("approver", next);
				a.put("status", result == 4 ? "2" : next == 0 ? "3" : "1");
			} else {
				a.put("summary", p.getOrDefault("summary", ""));
				a.put("approver", next);
				a.put("attachs", p.getOrDefault("attachs", ""));
				a.put("draft", false);
			}
			json(exchange, res);
			return;
		}
		StringBuilder body = new StringBuilder("<h1>").append(esc(a.path("name").asText())).append("</h1><p>")
				.append(esc(workerName(cid, a.path("proposer").asLong()))).append(" ").append(esc(a.path("create_time").asText()))
				.append("</p><p>").append(esc(a.path("summary").asText())).append("</p><ul>");
		for (JsonNode file : files.list(a.path("attachs").asText(), null, "name", "url")) {
			body.append("<li><a href=\"").append(esc(file.path("url").asText())).append("\">").append(esc(file.path("name").asText())).append("</a></li>");
		}
		body.append("</ul><ol>");
		for (JsonNode step : a.path("handled")) {
			int result = step.path("result").asInt();
			body.append("<li>").append(esc(workerName(cid, step.path("wid").asLong()))).append(": ")
					.append(result == 1 ? "同意" : result == 2 ? "不同意" : "回退").append(" ").append(esc(step.path("opinion").asText())).append("</li>");
		}
		body.append("</ol><p>").append(draft ? "草稿" : a.path("approver").asLong() == 0 ? "已结束" : "待 " + esc(workerName(cid, a.path("approver").asLong())) + " 审批").append("</p>");
		page(exchange, body.toString(), acts ? "<label><input type=\"radio\" name=\"result\" value=\"1\"/>同意</label>"
				+ "<label><input type=\"radio\" name=\"result\" value=\"2\"/>不同意</label><label><input type=\"radio\" name=\"result\" value=\"4\"/>回退</label>"
				+ "<textarea name=\"opinion\"></textarea><input type=\"hidden\" name=\"next\"/>"
				+ "<button type=\"button\" onclick=\"pickPersonManager.onPersonPicked('','')\">下一审批人</button>"
				: edits ? DRAFT_FORM.replace("$summary", esc(a.path("summary").asText())) : null);
	}

	/**
	 * An approval page: the body, and the form fields when there is a form. The form posts back to
	 * the page's own address; the app hands the page picked workers (editPerson) and uploaded files
	 * (getAcc), and hears of the sent form through pickPersonManager.onSubmitSuccess.
	 */
	private static void page(HttpExchange exchange, String body, String fields) throws IOException {
		String form = fields == null ? "" : "<form method=\"post\" onsubmit=\"return send(this)\">" + fields + "<button type=\"submit\">提交</button></form>"
				+ "<script>function editPerson(p,n){var f=document.forms[0];(f.next||f.approver).value=p[0].wid;}"
				+ "function getAcc(a){var f=document.forms[0].attachs;for(var i=0;i<a.length;i++){f.value+=(f.value?',':'')+a[i].id;}}"
				+ "function send(f){var x=new XMLHttpRequest();x.open('POST',location.href);"
				+ "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
				+ "x.onload=function(){if(JSON.parse(x.responseText).code==0)pickPersonManager.onSubmitSuccess(1);};"
				+ "x.send(new URLSearchParams(new FormData(f)).toString());return false;}</script>";
		reply(exchange, 200, "text/html; charset=utf-8", ("<html><body>" + body + form + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The approval as a list row (ApproveListItemUIBean) for the worker in the tab. */
	private ObjectNode approveRow(ObjectNode a, String tab, long wid) {
		long cid = a.path("cid").asLong();
		ObjectNode row = NODES.objectNode();
		row.put("id", a.path("id").asText());
		row.put("name", a.path("name").asText());
		row.put("summary", a.path("summary").asText());
		row.put("create_time", a.path("create_time").asText());
		row.put("author", workerName(cid, a.path("proposer").asLong()));
		row.put("current_apply_wname", workerName(cid, a.path("approver").asLong()));
		row.put("status", a.path("status").asText());
		// the worker's own decision on the handled tab; the last decision on the proposer's ended tab
		JsonNode last = a.path("handled").path(a.path("handled").size() - 1);
		row.put("approval_result", "4/2".equals(tab) ? resultOf(a, wid) : "1/2".equals(tab) ? last.path("result").asInt(-1) : -1);
		row.put("processId", a.path("process_id").asText());
		row.put("taskId", a.path("task_id").asText());
		row.put("attachs", files.list(a.path("attachs").asText(), "fileId", "fileName", "filePath", "fileSize", null, "fileType"));
		return row;
	}

	/** What the worker did with the approval: 1 agreed, 2 disagreed, 4 sent back; 0 nothing. */
	private static int resultOf(ObjectNode approval, long wid) {
		for (JsonNode step : approval.path("handled")) {
			if (step.path("wid").asLong() == wid) {
				return step.path("result").asInt();
			}
		}
		return 0;
	}

	static boolean contains(JsonNode list, long id) {
		for (JsonNode item : list) {
			if (item.asLong() == id) {
				return true;
			}
		}
		return false;
	}

	// ---- cost control: cost_control_root_url + m/mob.lists/

	/**
	 * GET m/mob.lists/?tab&rowsofpage&offset&wid&cid (signed) -> {"ext": [rows]}, newest update
	 * first; without rows there is no ext. Tabs: taskswait (waiting for me), tasksreceive (handled
	 * by me), minewait (my forms), minecctome (copied to me).
	 */
	private synchronized void costList(HttpExchange exchange) throws IOException {
		Map<String, String> p = params(exchange);
		long cid = num(p.get("cid"));
		long wid = num(p.get("wid"));
		String tab = p.getOrDefault("tab", "");
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (ObjectNode form : costForms) {
			boolean in = form.path("cid").asLong() == cid
					&& ("taskswait".equals(tab) ? form.path("approver").asLong() == wid
					: "tasksreceive".equals(tab) ? handled(form, wid) != null
					: "minewait".equals(tab) ? form.path("fl_wid").asLong() == wid
					: "minecctome".equals(tab) && contains(form.path("cc"), wid));
			if (in) {
				found.add(form);
			}
		}
		found.sort((x, y) -> y.path("update_time").asText().compareTo(x.path("update_time").asText()));
		int offset = (int) Math.min(found.size(), num(p.get("offset")));
		int rows = (int) Math.max(1, num(p.get("rowsofpage")));
		ObjectNode res = NODES.objectNode();
		for (ObjectNode form : found.subList(offset, Math.min(found.size(), offset + rows))) {
			long proposer = form.path("fl_wid").asLong();
			ObjectNode row = (res.has("ext") ? (ArrayNode) res.get("ext") : res.putArray("ext")).addObject();
			row.put("fl_id", form.path("fl_id").asText());
			row.put("fl_ftid", form.path("fl_ftid").asText());
			row.put("fl_formtype", form.path("fl_formtype").asText());
			row.put("fl_wid", String.valueOf(proposer));
			row.put("fl_tips", form.path("fl_tips").asText());
			row.put("fl_title_flag", form.path("fl_title_flag").asText());
			if ("minewait".equals(tab)) {
				row.put("fl_beign_time", form.path("begin_time").asText());
				row.put("fl_result", form.path("fl_result").asText());
				continue;
			}
			row.put("fl_wid_headpic", "");
			row.put("fl_wid_name", workerName(cid, proposer));
			row.put("fl_wid_dept", deptPath(cid, proposer));
			row.put("fl_update_time", form.path("update_time").asText());
			if ("tasksreceive".equals(tab)) {
				row.put("fd_tag", handled(form, wid).path("tag").asText());
				row.put("fd_done_time", handled(form, wid).path("time").asText());
			} else if ("minecctome".equals(tab)) {
				row.put("fl_cid", String.valueOf(cid));
				row.put("fc_id", form.path("fl_id").asText());
			}
		}
		json(exchange, res);
	}

	static JsonNode handled(ObjectNode form, long wid) {
		for (JsonNode step : form.path("handled")) {
			if (step.path("wid").asLong() == wid) {
				return step;
			}
		}
		return null;
	}

	/** "corp/department" of the worker's first department. */
	String deptPath(long cid, long wid) {
		for (JsonNode worker : store.workers(Collections.singletonList(cid))) {
			if (worker.path("wid").asLong() == wid) {
				for (JsonNode dept : store.depts(Collections.singletonList(cid))) {
					if (dept.path("id").asLong() == worker.path("dids").path(0).asLong()) {
						return store.corps(Collections.singletonList(cid)).path(0).path("sn").asText() + "/" + dept.path("fn").asText();
					}
				}
			}
		}
		return "";
	}

	// ---- helpers

	private JsonNode worker(Signature sig) {
		for (JsonNode worker : store.workers(Collections.singletonList(sig.getCid()))) {
			if (worker.path("wid").asLong() == sig.getWid()) {
				return worker;
			}
		}
		return null;
	}

	String workerName(long cid, long wid) {
		for (JsonNode worker : store.workers(Collections.singletonList(cid))) {
			if (worker.path("wid").asLong() == wid) {
				return worker.path("fn").asText();
			}
		}
		return "";
	}

	static long num(String text) {
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static List<Long> deptsOf(JsonNode worker) {
		List<Long> depts = new ArrayList<Long>();
		for (JsonNode did : worker.path("dids")) {
			depts.add(did.asLong());
		}
		return depts;
	}

	private List<ObjectNode> placesOf(long cid) {
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (ObjectNode place : places) {
			if (place.path("cid").asLong() == cid) {
				found.add(place);
			}
		}
		return found;
	}

	private static Place toPlace(JsonNode place) {
		return Place.newBuilder().setId(place.path("id").asLong()).setName(place.path("name").asText())
				.setLongitude(place.path("longitude").asText()).setLatitude(place.path("latitude").asText())
				.setRadius(place.path("radius").asText()).build();
	}

	private static ObjectNode toJson(Check check) {
		ObjectNode node = NODES.objectNode();
		node.put("longitude", check.getLongitude());
		node.put("latitude", check.getLatitude());
		node.put("pid", check.getPid());
		node.put("pname", check.getPname());
		node.put("remark", check.getRemark());
		node.put("outplace_category", check.getOutplaceCategory());
		node.put("outplace_images", check.getOutplaceImages());
		node.put("check_at", check.getCheckAt());
		node.put("status", check.getStatus());
		node.put("op_text", check.getOpText());
		return node;
	}

	private static Check toCheck(JsonNode node) {
		return Check.newBuilder().setLongitude(node.path("longitude").asDouble()).setLatitude(node.path("latitude").asDouble())
				.setPid(node.path("pid").asLong()).setPname(node.path("pname").asText())
				.setRemark(node.path("remark").asText()).setOutplaceCategory(node.path("outplace_category").asText())
				.setOutplaceImages(node.path("outplace_images").asText()).setCheckAt(node.path("check_at").asLong())
				.setStatus(node.path("status").asLong()).setOpText(node.path("op_text").asText()).build();
	}

	private static List<ObjectNode> rowsOf(List<ObjectNode> rows, Signature sig) {
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (ObjectNode row : rows) {
			if (row.path("cid").asLong() == sig.getCid() && row.path("wid").asLong() == sig.getWid()) {
				found.add(row);
			}
		}
		return found;
	}

	/** The rows with ids below beforeId (0 = no bound), newest first, at most limit. */
	private static List<ObjectNode> page(List<ObjectNode> rows, long beforeId, long limit) {
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (ObjectNode row : rows) {
			if (beforeId == 0 || row.path("id").asLong() < beforeId) {
				found.add(row);
			}
		}
		found.sort((a, b) -> Long.compare(b.path("id").asLong(), a.path("id").asLong()));
		return found.subList(0, (int) Math.min(limit, found.size()));
	}

	private static long nextId(List<ObjectNode> rows) {
		long max = 0;
		for (ObjectNode row : rows) {
			max = Math.max(max, row.path("id").asLong());
		}
		return max + 1;
	}

	/** Metres between two points (degrees), on a sphere of the earth's radius. */
	private static double distance(double lng1, double lat1, double lng2, double lat2) {
		double a = Math.toRadians(lat1), b = Math.toRadians(lat2);
		double h = Math.pow(Math.sin((b - a) / 2), 2)
				+ Math.cos(a) * Math.cos(b) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 2 * 6378137 * Math.asin(Math.sqrt(h));
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static void body(PBPHPFrame.Builder frame, MessageLite message) {
		frame.setBody(message.toByteString());
	}

	private static void refuse(PBPHPFrame.Builder frame, int code, String detail) {
		frame.setErrorCode(code).setDetail(detail);
	}
}
