/*
 * Stand-in for the app's server: the circle (moments feed) and red-envelope service on the HTTP
 * end. POST circle_base_url (/circle) takes a PBFrame of the app's own protobuf classes and
 * answers with a PBFrame of the same cmd carrying the reply extension (detail set on a refusal,
 * server_timestamp always); POST circle_file_service_url + upload/ stores a multipart file and
 * answers a raw PBUploadFileResp, which download/ then serves. Waves, comments, system senders and
 * red packets with their tickets are kept in memory, seeded from stubs/server/seed-circle.json.
 */
package com.solvinia.stubserver;

import static com.solvinia.stubserver.StubHttp.readAll;
import static com.solvinia.stubserver.StubHttp.reply;

import com.google.protobuf.ExtensionRegistry;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import solvinia.protobuf.Frame.PBFrame;
import solvinia.protobuf.circle.Circle;
import solvinia.protobuf.circle.Circle.PBFetchRedPacketResp;
import solvinia.protobuf.circle.Circle.PBFetchRedPacketTicketReq;
import solvinia.protobuf.circle.Circle.PBFetchRedPacketTicketResp;
import solvinia.protobuf.circle.Circle.PBFetchWaveCommentIdsReq;
import solvinia.protobuf.circle.Circle.PBFetchWaveCommentIdsResp;
import solvinia.protobuf.circle.Circle.PBFetchWaveIdsReq;
import solvinia.protobuf.circle.Circle.PBFetchWaveIdsResp;
import solvinia.protobuf.circle.Circle.PBFetchWaveIdsResp.PBWaveAbstract;
import solvinia.protobuf.circle.Circle.PBRedPacket;
import solvinia.protobuf.circle.Circle.PBRedPacketTicket;
import solvinia.protobuf.circle.Circle.PBSystemSender;
import solvinia.protobuf.circle.Circle.PBWave;
import solvinia.protobuf.circle.Circle.PBWaveBody;
import solvinia.protobuf.circle.Circle.PBWaveComment;
import solvinia.protobuf.circle.Circle.PBWaveCommentIds;
import solvinia.protobuf.file.File.PBFile;
import solvinia.protobuf.file.File.PBUploadFileResp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StubCircle {

	public static final File SEED = new File("stubs/server/seed-circle.json");

	/** Waves per fetchWaveIds page, text comment ids per fetchWaveCommentIds page. */
	private static final int PAGE = 20;
	/** Red packets and tickets per page. */
	private static final int PACKET_PAGE = 10;
	/** Newest text comments named in a wave's abstract. */
	private static final int TOP_COMMENTS = 3;

	private static final ExtensionRegistry REGISTRY = ExtensionRegistry.newInstance();

	static {
		Circle.registerAllExtensions(REGISTRY);
	}

	private final Store store;
	private final Map<Long, PBSystemSender> senders = new HashMap<Long, PBSystemSender>();
	private final Map<Long, PBWave> waves = new LinkedHashMap<Long, PBWave>();
	private final Map<Long, PBWaveComment> comments = new LinkedHashMap<Long, PBWaveComment>();
	private final Map<Long, Packet> packets = new LinkedHashMap<Long, Packet>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** Per user, the comments on his waves he has already cleared from his notifications. */
	private final Map<Long, Set<Long>> cleared = new HashMap<Long, Set<Long>>();
	private long nextId = 1000;

	/** A red packet and its tickets; a ticket with an owner has been robbed. */
	private static class Packet {
		PBRedPacket packet;
		final List<PBRedPacketTicket.Builder> tickets = new ArrayList<PBRedPacketTicket.Builder>();
		final List<Long> owners = new ArrayList<Long>();
	}

	public StubCircle(Store store) throws IOException {
		this.store = store;
		JsonNode root = new ObjectMapper().readTree(SEED);
		for (JsonNode s : root.path("systemSenders")) {
			senders.put(s.path("id").getLongValue(), PBSystemSender.newBuilder().setId(s.path("id").getLongValue())
					.setType(PBSystemSender.Type.Type_Park).setName(s.path("name").getTextValue())
					.setAvatarUrl(s.path("avatarUrl").getTextValue()).build());
		}
		for (Iterator<Map.Entry<String, JsonNode>> it = root.path("files").getFields(); it.hasNext();) {
			Map.Entry<String, JsonNode> file = it.next();
			files.put(file.getKey(), Base64.getDecoder().decode(file.getValue().getTextValue()));
		}
		for (JsonNode p : root.path("redPackets")) {
			Packet packet = new Packet();
			PBRedPacket.Builder b = PBRedPacket.newBuilder().setId(p.path("id").getLongValue())
					.setTitle(p.path("title").getTextValue()).setType(PBRedPacket.Type.valueOf(p.path("type").getIntValue()))
					.setDesc(p.path("desc").getTextValue()).setPictureUrl(p.path("pictureUrl").getTextValue())
					.setStartTimestamp(System.currentTimeMillis() + p.path("startIn").getLongValue());
			for (JsonNode t : p.path("tickets")) {
				packet.tickets.add(PBRedPacketTicket.newBuilder().setCotent(t.path("content").getTextValue())
						.setCost((float) t.path("cost").getDoubleValue()).setCode(t.path("code").getTextValue())
						.setRobbedAt(t.path("robbedAt").getLongValue()).setEmpty(false));
				packet.owners.add(t.path("owner").getLongValue());
			}
			packet.packet = b.build();
			packets.put(b.getId(), packet);
		}
		for (JsonNode w : root.path("waves")) {
			PBWave.Builder b = PBWave.newBuilder().setId(w.path("id").getLongValue())
					.setType(PBWave.Type.valueOf(w.path("type").getIntValue()))
					.setCreatedAt(w.path("createdAt").getLongValue()).setUpdatedAt(w.path("createdAt").getLongValue())
					.setBody(body(w.path("text").getTextValue(), w.path("pictures"), w.path("link")));
			if (w.has("sender")) {
				b.setSenderPassportId(w.path("sender").getLongValue());
			}
			if (w.has("systemSender")) {
				b.setSystemSender(senders.get(w.path("systemSender").getLongValue()));
			}
			if (w.has("redPacket")) {
				b.setRedPacket(packets.get(w.path("redPacket").getLongValue()).packet);
			}
			waves.put(b.getId(), b.build());
		}
		for (JsonNode c : root.path("comments")) {
			PBWaveComment.Builder b = PBWaveComment.newBuilder().setId(c.path("id").getLongValue())
					.setWaveId(c.path("wave").getLongValue()).setFromPassportId(c.path("from").getLongValue())
					.setType(PBWaveComment.Type.valueOf(c.path("type").getIntValue()))
					.setCreatedAt(c.path("createdAt").getLongValue()).setUpdatedAt(c.path("createdAt").getLongValue())
					.setBody(body(c.path("text").getTextValue(), null, null));
			if (c.has("to")) {
				b.setToPassportId(c.path("to").getLongValue());
			}
			comments.put(b.getId(), b.build());
		}
	}

	/** Serves the circle frames and its file service on the HTTP end. */
	public void register(HttpServer server) {
		server.createContext("/circle", this::frame);
		server.createContext("/circle/file/upload/", this::upload);
		server.createContext("/circle/file/download/", this::download);
	}

	private static PBWaveBody body(String text, JsonNode pictures, JsonNode link) {
		PBWaveBody.Builder body = PBWaveBody.newBuilder();
		if (text != null) {
			body.addItems(PBWaveBody.Item.newBuilder().setType(PBWaveBody.Item.Type.Type_Text).setText(text));
		}
		if (pictures != null) {
			for (JsonNode p : pictures) {
				body.addItems(PBWaveBody.Item.newBuilder().setType(PBWaveBody.Item.Type.Type_Picture)
						.setPictureUrl(p.getTextValue()).setPicture(PBWaveBody.Item.Picture.newBuilder().setPictureUrl(p.getTextValue())));
			}
		}
		if (link != null && !link.isMissingNode()) {
			body.addItems(PBWaveBody.Item.newBuilder().setType(PBWaveBody.Item.Type.Type_Link)
					.setLink(PBWaveBody.Item.Link.newBuilder().setTitle(link.path("title").getTextValue())
							.setPictureUrl(link.path("pictureUrl").getTextValue()).setUrl(link.path("url").getTextValue())));
		}
		return body.build();
	}

	/** POST /circle: one PBFrame in, one PBFrame of the same cmd out. */
	private void frame(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			reply(exchange, 404, "application/octet-stream", new byte[0]);
			return;
		}
		PBFrame req = PBFrame.parseFrom(readAll(exchange.getRequestBody()), REGISTRY);
		PBFrame.Builder res = PBFrame.newBuilder().setCmd(req.getCmd()).setPassportId(req.getPassportId())
				.setApp(PBFrame.App.Solvinia).setServerTimestamp(System.currentTimeMillis());
		synchronized (this) {
			answer(req, req.getPassportId(), res);
		}
		reply(exchange, 200, "application/octet-stream", res.build().toByteArray());
	}

	private void answer(PBFrame req, long me, PBFrame.Builder res) {
		if (!store.hasUser(me)) {
			res.setDetail("未登录");
			return;
		}
		switch (req.getCmd()) {
		case Cmd_SendWave:
			res.setExtension(Circle.sendWaveResp, Circle.PBSendWaveResp.newBuilder().setWave(sendWave(me, req.getExtension(Circle.sendWaveReq).getWave())).build());
			break;
		case Cmd_SendWaveComment:
			PBWaveComment sent = sendComment(me, req.getExtension(Circle.sendWaveCommentReq).getComment());
			if (sent == null) {
				res.setDetail("动态不存在");
			} else {
				res.setExtension(Circle.sendWaveCommentResp, Circle.PBSendWaveCommentResp.newBuilder().setComment(sent).build());
			}
			break;
		case Cmd_DeleteWaveComment:
			res.setExtension(Circle.deleteWaveCommentResp, Circle.PBDeleteWaveCommentResp.newBuilder()
					.addAllDeletedWaveCommentIds(deleteComments(me, req.getExtension(Circle.deleteWaveCommentReq).getWaveCommentIdsList())).build());
			break;
		case Cmd_DeleteWave:
			res.setExtension(Circle.deleteWaveResp, Circle.PBDeleteWaveResp.newBuilder()
					.addAllDeletedWaveIds(deleteWaves(me, req.getExtension(Circle.deleteWaveReq).getWaveIdsList())).build());
			break;
		case Cmd_FetchWaveIds:
			res.setExtension(Circle.fetchWaveIdsResp, fetchWaveIds(me, req.getExtension(Circle.fetchWaveIdsReq)));
			break;
		case Cmd_FetchWaves:
			Circle.PBFetchWavesResp.Builder found = Circle.PBFetchWavesResp.newBuilder();
			for (long id : req.getExtension(Circle.fetchWavesReq).getWaveIdsList()) {
				if (waves.containsKey(id)) {
					found.addWaves(withPacket(waves.get(id), me));
				}
			}
			res.setExtension(Circle.fetchWavesResp, found.build());
			break;
		case Cmd_FetchWaveCommentIds:
			res.setExtension(Circle.fetchWaveCommentIdsResp, fetchCommentIds(req.getExtension(Circle.fetchWaveCommentIdsReq)));
			break;
		case Cmd_FetchWaveComment:
			Circle.PBFetchWaveCommentResp.Builder got = Circle.PBFetchWaveCommentResp.newBuilder();
			for (long id : req.getExtension(Circle.fetchWaveCommentReq).getCommentIdsList()) {
				if (comments.containsKey(id)) {
					got.addComments(comments.get(id));
				}
			}
			res.setExtension(Circle.fetchWaveCommentResp, got.build());
			break;
		case Cmd_ClearMyWaveComment:
			mine(me).addAll(notifications(me));
			break;
		case Cmd_FetchRedPacket:
			res.setExtension(Circle.fetchRedPacketResp, fetchRedPackets(me, req.getExtension(Circle.fetchRedPacketReq).getPage()));
			break;
		case Cmd_FetchRedPackets:
			Circle.PBFetchRedPacketsResp.Builder listed = Circle.PBFetchRedPacketsResp.newBuilder();
			for (long id : req.getExtension(Circle.fetchRedPacketsReq).getPackectIdsList()) {
				if (packets.containsKey(id)) {
					listed.addRedPackets(packet(packets.get(id), me));
				}
			}
			res.setExtension(Circle.fetchRedPacketsResp, listed.build());
			break;
		case Cmd_FetchRedPacketTicket:
			res.setExtension(Circle.fetchRedPacketTicketResp, fetchTickets(req.getExtension(Circle.fetchRedPacketTicketReq)));
			break;
		case Cmd_RobRedPacket:
			rob(me, req.getExtension(Circle.robRedPacketReq).getRedPacketId(), res);
			break;
		default:
			// Cmd_FetchAllWaves and Cmd_FetchRedPacketCount have no reply message
			break;
		}
	}

	private PBWave sendWave(long me, PBWave wave) {
		long now = System.currentTimeMillis();
		PBWave stored = wave.toBuilder().setId(++nextId).setSenderPassportId(me).setType(PBWave.Type.Type_Normal)
				.setCreatedAt(now).setUpdatedAt(now).build();
		waves.put(stored.getId(), stored);
		return stored;
	}

	/** A like of a wave the user already likes answers that like. */
	private PBWaveComment sendComment(long me, PBWaveComment comment) {
		PBWave wave = waves.get(comment.getWaveId());
		if (wave == null || wave.getDeletedAt() > 0) {
			return null;
		}
		if (comment.getType() == PBWaveComment.Type.Type_Like) {
			for (PBWaveComment c : live(wave.getId(), PBWaveComment.Type.Type_Like)) {
				if (c.getFromPassportId() == me) {
					return c;
				}
			}
		}
		long now = System.currentTimeMillis();
		PBWaveComment stored = comment.toBuilder().setId(++nextId).setFromPassportId(me)
				.setCreatedAt(comment.hasCreatedAt() ? comment.getCreatedAt() : now).setUpdatedAt(now).build();
		comments.put(stored.getId(), stored);
		return stored;
	}

	/** The user's own comments and any comment on his own waves. */
	private List<Long> deleteComments(long me, List<Long> ids) {
		List<Long> deleted = new ArrayList<Long>();
		for (long id : ids) {
			PBWaveComment c = comments.get(id);
			if (c != null && c.getDeletedAt() == 0 && (c.getFromPassportId() == me || waves.get(c.getWaveId()).getSenderPassportId() == me)) {
				comments.put(id, c.toBuilder().setDeletedAt(System.currentTimeMillis()).build());
				deleted.add(id);
			}
		}
		return deleted;
	}

	private List<Long> deleteWaves(long me, List<Long> ids) {
		List<Long> deleted = new ArrayList<Long>();
		for (long id : ids) {
			PBWave w = waves.get(id);
			if (w != null && w.getDeletedAt() == 0 && w.getSenderPassportId() == me) {
				waves.put(id, w.toBuilder().setDeletedAt(System.currentTimeMillis()).build());
				deleted.add(id);
			}
		}
		return deleted;
	}

	/**
	 * The newest waves (of one user, of one system sender, or all), a page of PAGE before
	 * before_wave_id, with their counts; and the user's notifications: the comments of others on
	 * his waves and the replies to him that he has not cleared.
	 */
	private PBFetchWaveIdsResp fetchWaveIds(long me, PBFetchWaveIdsReq req) {
		long systemSender = req.hasSystemSender() ? req.getSystemSender().getId() : req.getSystemSenderId();
		List<PBWave> list = new ArrayList<PBWave>();
		for (PBWave w : waves.values()) {
			if (w.getDeletedAt() > 0 || (req.hasBeforeWaveId() && req.getBeforeWaveId() > 0 && w.getId() >= req.getBeforeWaveId())
					|| (req.hasSenderPassportId() && (w.hasSystemSender() || w.getSenderPassportId() != req.getSenderPassportId()))
					|| (systemSender > 0 && w.getSystemSender().getId() != systemSender)) {
				continue;
			}
			list.add(w);
		}
		Collections.sort(list, (a, b) -> Long.compare(b.getId(), a.getId()));
		PBFetchWaveIdsResp.Builder res = PBFetchWaveIdsResp.newBuilder().setHasMore(list.size() > PAGE);
		for (PBWave w : list.subList(0, Math.min(PAGE, list.size()))) {
			List<PBWaveComment> texts = live(w.getId(), PBWaveComment.Type.Type_Comment);
			List<PBWaveComment> likes = live(w.getId(), PBWaveComment.Type.Type_Like);
			PBWaveAbstract.Builder a = PBWaveAbstract.newBuilder().setWaveId(w.getId())
					.setLikeCommentCount(likes.size()).setTextCommentCount(texts.size());
			for (PBWaveComment like : likes) {
				if (like.getFromPassportId() == me) {
					a.setYouLikeCommentId(like.getId());
				}
			}
			for (PBWaveComment c : texts.subList(0, Math.min(TOP_COMMENTS, texts.size()))) {
				a.addTopTextCommentIds(c.getId());
			}
			res.addAbstracts(a);
		}
		List<Long> unread = notifications(me);
		unread.removeAll(mine(me));
		return res.addAllMyCommentIds(unread).build();
	}

	private List<Long> notifications(long me) {
		List<Long> ids = new ArrayList<Long>();
		for (PBWaveComment c : comments.values()) {
			PBWave w = waves.get(c.getWaveId());
			if (c.getDeletedAt() == 0 && c.getFromPassportId() != me && w.getDeletedAt() == 0
					&& ((!w.hasSystemSender() && w.getSenderPassportId() == me) || c.getToPassportId() == me)) {
				ids.add(c.getId());
			}
		}
		return ids;
	}

	private Set<Long> mine(long me) {
		if (!cleared.containsKey(me)) {
			cleared.put(me, new HashSet<Long>());
		}
		return cleared.get(me);
	}

	/** Comments of a wave of one type that are not deleted, newest first. */
	private List<PBWaveComment> live(long waveId, PBWaveComment.Type type) {
		List<PBWaveComment> list = new ArrayList<PBWaveComment>();
		for (PBWaveComment c : comments.values()) {
			if (c.getWaveId() == waveId && c.getType() == type && c.getDeletedAt() == 0) {
				list.add(c);
			}
		}
		Collections.sort(list, (a, b) -> Long.compare(b.getId(), a.getId()));
		return list;
	}

	/** All like ids of a wave, and a page of PAGE text comment ids before before_text_comment_id. */
	private PBFetchWaveCommentIdsResp fetchCommentIds(PBFetchWaveCommentIdsReq req) {
		PBWaveCommentIds.Builder ids = PBWaveCommentIds.newBuilder();
		for (PBWaveComment like : live(req.getWaveId(), PBWaveComment.Type.Type_Like)) {
			ids.addLikeCommentIds(like.getId());
		}
		List<PBWaveComment> texts = live(req.getWaveId(), PBWaveComment.Type.Type_Comment);
		List<PBWaveComment> page = new ArrayList<PBWaveComment>();
		for (PBWaveComment c : texts) {
			if (!req.hasBeforeTextCommentId() || c.getId() < req.getBeforeTextCommentId()) {
				page.add(c);
			}
		}
		for (PBWaveComment c : page.subList(0, Math.min(PAGE, page.size()))) {
			ids.addTextCommentIds(c.getId());
		}
		return PBFetchWaveCommentIdsResp.newBuilder().setIds(ids).setHasMore(page.size() > PAGE)
				.setTotalTextCommentCount(texts.size()).build();
	}

	/** A red-packet wave carries the packet as it is now. */
	private PBWave withPacket(PBWave wave, long me) {
		if (wave.hasRedPacket() && packets.containsKey(wave.getRedPacket().getId())) {
			return wave.toBuilder().setRedPacket(packet(packets.get(wave.getRedPacket().getId()), me)).build();
		}
		return wave;
	}

	/** The packet with its counts and cost range from its tickets, and whether the user robbed it. */
	private PBRedPacket packet(Packet p, long me) {
		PBRedPacket.Builder b = p.packet.toBuilder().clearPhysicalItems().setCount(p.tickets.size())
				.setRobbedCount(p.tickets.size() - Collections.frequency(p.owners, 0L)).setYouHaveRobbed(p.owners.contains(me));
		float min = Float.MAX_VALUE;
		float max = 0;
		float total = 0;
		for (PBRedPacketTicket.Builder t : p.tickets) {
			min = Math.min(min, t.getCost());
			max = Math.max(max, t.getCost());
			total += t.getCost();
			if (b.getType() == PBRedPacket.Type.Type_Physical) {
				b.addPhysicalItems(PBRedPacket.PhysicalItem.newBuilder().setName(t.getCotent()).setCost(t.getCost()));
			}
		}
		if (b.getType() == PBRedPacket.Type.Type_Money) {
			b.setMoneyRedPacket(PBRedPacket.MoneyRedPacket.newBuilder().setMinCost(p.tickets.isEmpty() ? 0 : min)
					.setMaxCost(max).setTotalCost(total).setActualCount(p.tickets.size()));
		}
		return b.build();
	}

	/** Pages of PACKET_PAGE from page 0, newest packet first, and the user's ticket count. */
	private PBFetchRedPacketResp fetchRedPackets(long me, int page) {
		List<Packet> list = new ArrayList<Packet>(packets.values());
		Collections.reverse(list);
		PBFetchRedPacketResp.Builder res = PBFetchRedPacketResp.newBuilder().setHasMore(list.size() > (page + 1) * PACKET_PAGE);
		for (int i = page * PACKET_PAGE; i < Math.min(list.size(), (page + 1) * PACKET_PAGE); i++) {
			res.addRedPackets(packet(list.get(i), me));
		}
		int mine = 0;
		for (Packet p : packets.values()) {
			mine += Collections.frequency(p.owners, me);
		}
		return res.setMyTicketCount(mine).build();
	}

	/** The owner's tickets, newest rob first, pages of PACKET_PAGE from page 0. */
	private PBFetchRedPacketTicketResp fetchTickets(PBFetchRedPacketTicketReq req) {
		List<PBRedPacketTicket> list = new ArrayList<PBRedPacketTicket>();
		for (Packet p : packets.values()) {
			for (int i = 0; i < p.tickets.size(); i++) {
				if (p.owners.get(i) == req.getOwnerPassportId()) {
					list.add(p.tickets.get(i).build());
				}
			}
		}
		Collections.sort(list, (a, b) -> Long.compare(b.getRobbedAt(), a.getRobbedAt()));
		int from = (int) req.getPage() * PACKET_PAGE;
		PBFetchRedPacketTicketResp.Builder res = PBFetchRedPacketTicketResp.newBuilder().setHasMore(list.size() > from + PACKET_PAGE);
		for (int i = from; i < Math.min(list.size(), from + PACKET_PAGE); i++) {
			res.addTickets(list.get(i));
		}
		return res.build();
	}

	/** Hands the user the next free ticket of an open packet he has not robbed yet. */
	private void rob(long me, long packetId, PBFrame.Builder res) {
		Packet p = packets.get(packetId);
		if (p == null) {
			res.setDetail("福利不存在");
		} else if (p.packet.getStartTimestamp() > System.currentTimeMillis()) {
			res.setDetail("活动还没开始");
		} else if (p.owners.contains(me)) {
			res.setDetail("您已经抢过了");
		} else if (!p.owners.contains(0L)) {
			res.setDetail("已抢光");
		} else {
			int i = p.owners.indexOf(0L);
			p.owners.set(i, me);
			PBRedPacketTicket.Builder ticket = p.tickets.get(i).setRobbedAt(System.currentTimeMillis());
			res.setExtension(Circle.robRedPacketResp, Circle.PBRobRedPacketResp.newBuilder().setTicket(ticket.build()).build());
		}
	}

	/**
	 * POST upload/ (multipart: sender_passport_id, original_name, uploadfile, ...) -> a raw
	 * PBUploadFileResp whose file.relative_url is where download/ serves the file.
	 */
	private void upload(HttpExchange exchange) throws IOException {
		Map<String, byte[]> parts = multipart(exchange);
		long sender = Long.parseLong(new String(parts.getOrDefault("sender_passport_id", "0".getBytes()), StandardCharsets.UTF_8).trim());
		if (!"POST".equals(exchange.getRequestMethod()) || !parts.containsKey("uploadfile") || !store.hasUser(sender)) {
			reply(exchange, 400, "application/octet-stream", new byte[0]);
			return;
		}
		String path;
		synchronized (this) {
			path = "up/" + sender + "/" + (++nextId);
			files.put(path, parts.get("uploadfile"));
		}
		reply(exchange, 200, "application/octet-stream", PBUploadFileResp.newBuilder().setFile(PBFile.newBuilder().setRelativeUrl(path)).build().toByteArray());
	}

	/** GET download/<relative_url>, or <relative_url>_thumbnail for the same picture. */
	private void download(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/circle/file/download/".length());
		byte[] data;
		synchronized (this) {
			data = files.containsKey(path) ? files.get(path) : files.get(path.replaceFirst("_thumbnail$", ""));
		}
		reply(exchange, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
	}

	/**
	 * The parts of a multipart/form-data body by name; the file name of a file part stands under
	 * its name + ".filename" (UTF-8).
	 */
	static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.contains("boundary=")) {
			return parts;
		}
		byte[] body = readAll(exchange.getRequestBody());
		String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (headersEnd < 0 || name < 0 || name > headersEnd) {
				continue;
			}
			String content = part.substring(headersEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String partName = part.substring(name + 6, part.indexOf('"', name + 6));
			parts.put(partName, content.getBytes(StandardCharsets.ISO_8859_1));
			int file = part.indexOf("filename=\"");
			if (file >= 0 && file < headersEnd) {
				parts.put(partName + ".filename", part.substring(file + 10, part.indexOf('"', file + 10)).getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return parts;
	}
}
