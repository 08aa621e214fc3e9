/*
 * Stand-in for the app's server: the WebSocket end, and the program that starts it with the HTTP
 * end (StubHttp) over the data in stubs/server/seed.json (Store). One packet (PacketCodec's
 * encoding) per binary message; the first packet of a connection is the auth request (cmd 1);
 * each reply (type 2) echoes the request's cmd and sid, pushes are type 1. A text " " is the
 * client's heartbeat.
 *
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.solvinia.stubserver.StubServer
 */
package com.solvinia.stubserver;

import com.solvinia.android.websocket.packet.Message2;
import com.solvinia.android.websocket.packet.PacketCodec;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

public class StubServer {

	public static final String HOST = "127.0.0.1";
	public static final File CONFIG = new File("src/main/res/values/config.xml");
	public static final File SEED = new File("stubs/server/seed.json");

	private static final byte TYPE_PUSH = 1;
	private static final byte TYPE_REPLY = 2;
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

	private final int port;
	private final int httpPort;
	private final Store store;
	private final StubHttp http;
	private Socket socket;
	/** The newest authenticated connection of each user. */
	private final Map<Long, WebSocket> online = new HashMap<Long, WebSocket>();
	private int pushSid;

	/** The ports of config.xml (port, secondaryPort), else 18080 and 18081, and the seed file. */
	public StubServer() throws IOException {
		this(configValue("port", 18080), configValue("secondaryPort", 18081), SEED);
	}

	public StubServer(int port, int httpPort, File seed) throws IOException {
		this.port = port;
		this.httpPort = httpPort;
		this.store = new Store(seed);
		this.http = new StubHttp(httpPort, store);
	}

	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer();
		server.start();
		System.out.println("Stub server: ws://" + HOST + ":" + server.port + ", http://" + HOST + ":" + server.httpPort);
		new CountDownLatch(1).await();
	}

	/** The data the stand-in answers from (for tests that look at what the app sent). */
	public Store getStore() {
		return store;
	}

	/** Starts both ends and returns once they listen. */
	public synchronized void start() throws Exception {
		socket = new Socket();
		socket.start();
		if (!socket.started.await(10, TimeUnit.SECONDS) || socket.failure != null) {
			socket.stop();
			throw new IOException("WebSocket not listening on " + HOST + ":" + port, socket.failure);
		}
		http.start();
	}

	public synchronized void stop() throws Exception {
		http.stop();
		if (socket != null) {
			socket.stop(1000);
			socket = null;
		}
		synchronized (online) {
			online.clear();
		}
	}

	/** A string of config.xml as a number, or the default when the file or the entry is missing. */
	static int configValue(String name, int defaultValue) {
		if (!CONFIG.isFile()) {
			return defaultValue;
		}
		try {
			NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(CONFIG)
					.getElementsByTagName("string");
			for (int i = 0; i < strings.getLength(); i++) {
				Element string = (Element) strings.item(i);
				if (name.equals(string.getAttribute("name"))) {
					return Integer.parseInt(string.getTextContent().trim());
				}
			}
		} catch (Exception e) {
			System.err.println("Stub server: config.xml not read: " + e);
		}
		return defaultValue;
	}

	/**
	 * A packet in PacketCodec's encoding with the given sid: 0x55 0x55, the key, then cmd, type,
	 * 0, sid high, sid low and the payload each XORed with (key ^ 0xA5), each byte equal to 0x55,
	 * 0x04 or 0x05 preceded by 0x05, and 0x04 at the end.
	 */
	static byte[] encode(byte cmd, byte type, int sid, byte[] payload) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(PacketCodec.HEADER);
		out.write(PacketCodec.HEADER);
		byte key = (byte) PacketCodec.randomKey();
		writeEscaped(out, key);
		int xor = key ^ 0xA5;
		byte[] head = { cmd, type, 0, (byte) (sid >> 8), (byte) sid };
		for (byte b : head) {
			writeEscaped(out, (byte) (b ^ xor));
		}
		for (byte b : payload) {
			writeEscaped(out, (byte) (b ^ xor));
		}
		out.write(PacketCodec.END);
		return out.toByteArray();
	}

	private static void writeEscaped(ByteArrayOutputStream out, byte b) {
		if (b == PacketCodec.HEADER || b == PacketCodec.END || b == PacketCodec.ESCAPE) {
			out.write(PacketCodec.ESCAPE);
		}
		out.write(b);
	}

	/** The packet in a binary message, or null when it is none. */
	static Message2 decode(ByteBuffer bytes) {
		Byte[] boxed = new Byte[bytes.remaining()];
		for (int i = 0; i < boxed.length; i++) {
			boxed[i] = bytes.get();
		}
		try {
			return PacketCodec.decode(PacketCodec.unescape(boxed));
		} catch (IOException e) {
			return null;
		}
	}

	static int sidOf(Message2 packet) {
		return ((packet.getSid1() & 0xFF) << 8) | (packet.getSid2() & 0xFF);
	}

	private void send(WebSocket conn, byte cmd, byte type, int sid, JsonNode body) {
		if (conn.isOpen()) {
			conn.send(encode(cmd, type, sid, body.toString().getBytes(StandardCharsets.UTF_8)));
		}
	}

	private void push(long uid, byte cmd, JsonNode body) {
		WebSocket conn;
		synchronized (online) {
			conn = online.get(uid);
		}
		if (conn != null) {
			send(conn, cmd, TYPE_PUSH, nextPushSid(), body);
		}
	}

	private int nextPushSid() {
		synchronized (online) {
			pushSid = (pushSid + 1) % 512;
			return pushSid;
		}
	}

	private static List<Long> longs(JsonNode array) {
		List<Long> list = new ArrayList<Long>();
		for (JsonNode n : array) {
			list.add(n.asLong());
		}
		return list;
	}

	private static String base64Decode(String text) {
		return new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
	}

	private void handle(WebSocket conn, Message2 packet) throws IOException {
		byte cmd = packet.getCmd();
		int sid = sidOf(packet);
		String data = packet.getData();
		JsonNode req = data.trim().isEmpty() ? NODES.objectNode() : MAPPER.readTree(data);
		Long uid = conn.getAttachment();
		if (cmd == 1) {
			send(conn, cmd, TYPE_REPLY, sid, auth(conn, req));
			return;
		}
		if (uid == null) {
			System.out.println("Stub server: cmd " + cmd + " before auth, ignored");
			return;
		}
		if (handleContacts(conn, uid, cmd, sid, req)) {
			return;
		}
		ObjectNode res = NODES.objectNode();
		switch (cmd) {
		case 32: // GetUserInfosReq {uids} -> GetUserInfosRes {infos}
			res.put("infos", store.userInfos(longs(req.path("uids"))));
			break;
		case 34: // GetUserInfoChangedReq {st, uid} -> GetUserInfosRes {infos}
			res.put("infos", store.changedUsers(uid, req.path("st").asLong()));
			break;
		case 51: // GetCorpReq {cids} -> GetCorpRes {infos}
			res.put("infos", store.corps(longs(req.path("cids"))));
			break;
		case 49: // GetCorpTreeReq {cids} -> GetCorpTreeRes {depts, workers}
			res.put("depts", store.depts(longs(req.path("cids"))));
			res.put("workers", store.workers(longs(req.path("cids"))));
			break;
		case 63: // GetCorpChangedReq {st, cids} -> GetCorpChangedRes {st, ns}
			res.put("st", store.getStamp());
			res.put("ns", store.corpChanges(longs(req.path("cids")), req.path("st").asLong()));
			break;
		case 84: // GetAllGroupsReq {uid} -> GetAllGroupsRes {gids}
			res.put("gids", store.groupIds(uid));
			break;
		case 83: // GetGroupsReq {gids} -> GetGroupsRes {gs}
			res.put("gs", store.groups(longs(req.path("gids"))));
			break;
		case 88: // GetGroupMemberReq {gids} -> GetGroupMemberRes {ms}
			res.put("ms", store.groupMembers(longs(req.path("gids"))));
			break;
		case 90: // GetGroupChangedReq {st, gids} -> GetGroupChangedRes {ns, st}
			res.put("ns", store.groupChanges(uid, longs(req.path("gids")), req.path("st").asLong()));
			res.put("st", store.getStamp());
			break;
		case 18: // GetRecentContactReq {uid, lmid, sz} -> GetRecentContactRes {cs}
			res.put("cs", store.recentContacts(uid, req.path("lmid").asLong(), req.path("sz").asInt(100)));
			break;
		case -128: // GetAllRostersReq {uid} -> GetAllRostersRes {rosters, uid}
			res.put("rosters", store.rosters(uid, null));
			res.put("uid", uid);
			break;
		case -127: // GetRostersReq {uid, ruids} -> GetRostersRes {rosters, uid}
			res.put("rosters", store.rosters(uid, longs(req.path("ruids"))));
			res.put("uid", uid);
			break;
		case -123: // GetRosterChangedReq {uid, st} -> GetRosterChangedRes {st, ns}
			res.put("st", store.getStamp());
			res.put("ns", store.rosterChanges(uid, req.path("st").asLong()));
			break;
		case -121: // GetRosterRequestsReq {uid, st, sz} -> GetRosterRequestsRes {rs}
			res.put("rs", store.rosterRequests(uid, req.path("st").asLong(), req.path("sz").asInt(50)));
			break;
		case 19: // GetMsgHistoryReq {u, c, min, max, sz} -> GetMsgHistoryRes {c, all, is, os}
			res = store.history(uid, req.path("c"), req.path("min").asLong(), req.path("max").asLong(), req.path("sz").asInt(20));
			break;
		case 20: // GetMsgBodyReq {ids} -> GetMsgBodyRes {msgs}
			res.put("msgs", store.messageBodies(uid, longs(req.path("ids"))));
			break;
		case 21: // RemoveHistoryReq {uid, ids, c} -> RemoveHistoryRes {code}
			res.put("code", store.removeHistory(uid, req.path("ids").isArray() ? longs(req.path("ids")) : null,
					req.path("c").isObject() ? req.path("c") : null));
			break;
		case 16: // Message -> SendMsgRes {id, oid}; the message is pushed to the other side
			ObjectNode message = store.addMessage(uid, (ObjectNode) req);
			res.put("id", message.get("id").asLong());
			res.put("oid", req.path("id").asLong());
			send(conn, cmd, TYPE_REPLY, sid, res);
			for (Long to : store.recipients(message)) {
				push(to, cmd, Store.messageFor(message, to));
			}
			return;
		default:
			System.out.println("Stub server: cmd " + cmd + " not answered: " + data);
			return;
		}
		send(conn, cmd, TYPE_REPLY, sid, res);
	}

	/**
	 * The contact commands: friend requests and friends (-122, -120, -125), groups (80, 81, 82,
	 * 85, 86), the profile (33), joining a company (61) and the push channel (5, 115). Sends the
	 * reply, then the pushes to the others concerned; false for any other command.
	 */
	private boolean handleContacts(WebSocket conn, long uid, byte cmd, int sid, JsonNode req) {
		ObjectNode res = NODES.objectNode();
		Map<Long, List<JsonNode>> pushes = new HashMap<Long, List<JsonNode>>();
		byte pushCmd = cmd;
		switch (cmd) {
		case -122: { // RosterRequest {tuid, verify, remark, group} -> the request as kept; pushed (-118) to tuid
			ObjectNode request = store.addRosterRequest(uid, req);
			res = request;
			pushCmd = -118;
			addPush(pushes, request.path("tuid").asLong(), request);
			break;
		}
		case -120: { // HandleRosterRequestReq {rrid, type, remark, group} -> {rrid, code}; the sender gets the request (-118), both sides the roster change (-124)
			ObjectNode request = store.handleRosterRequest(uid, req.path("rrid").asLong(), req.path("type").asInt(),
					req.path("remark").asText(), req.path("group").asText());
			res.put("rrid", req.path("rrid").asLong());
			res.put("code", request == null ? 1 : 0);
			send(conn, cmd, TYPE_REPLY, sid, res);
			if (request != null) {
				long from = request.path("fuid").asLong();
				push(from, (byte) -118, request);
				if (request.path("status").asInt() == 2) {
					push(uid, (byte) -124, rosterChange(uid, from, 1));
					push(from, (byte) -124, rosterChange(from, uid, 1));
				}
			}
			return true;
		}
		case -125: { // RemoveRosterReq {uid, ruid} -> RemoveRosterRes {uid, rrid, code}; the other side gets -124 t 3
			long ruid = req.path("ruid").asLong();
			boolean had = store.removeRoster(uid, ruid);
			res.put("uid", uid);
			res.put("rrid", ruid);
			res.put("code", had ? 0 : 1);
			pushCmd = -124;
			if (had) {
				addPush(pushes, ruid, rosterChange(ruid, uid, 3));
			}
			break;
		}
		case 80: { // CreateGroupReq {n, uids, ouid, t} -> CreateGroupRes {code, gid}; members get 89 t 1
			long gid = store.createGroup(uid, req.path("n").asText(), longs(req.path("uids")), req.path("t").asInt(1));
			res.put("code", 0);
			res.put("gid", gid);
			pushCmd = 89;
			for (Long member : store.memberIds(gid)) {
				if (member != uid) {
					addPush(pushes, member, groupChange(1, gid, 0));
				}
			}
			break;
		}
		case 81: { // DeleteGroupReq {gid, uid} -> GroupRes {code, gid}: the owner deletes it; members get 89 t 3
			long gid = req.path("gid").asLong();
			boolean owner = store.permission(gid, uid) == 3;
			res.put("code", owner ? 0 : 1);
			res.put("gid", gid);
			pushCmd = 89;
			if (owner) {
				for (Long member : store.deleteGroup(gid)) {
					if (member != uid) {
						addPush(pushes, member, groupChange(3, gid, 0));
					}
				}
			}
			break;
		}
		case 82: { // Group {gid, n, t, logo, ut} -> GroupRes {code, gid}: a member renames it; the others get 89 t 2
			long gid = req.path("gid").asLong();
			boolean member = store.permission(gid, uid) > 0;
			res.put("code", member ? 0 : 1);
			res.put("gid", gid);
			pushCmd = 89;
			if (member) {
				store.updateGroup(req);
				for (Long other : store.memberIds(gid)) {
					if (other != uid) {
						addPush(pushes, other, groupChange(2, gid, 0));
					}
				}
			}
			break;
		}
		case 85: // GroupMemberReq {gid, ms} -> {code}: members added; all members get 89 t 1 per new member
		case 86: { // RemoveGroupMemberReq {gid, ms} -> {code}: a manager removes others, anyone himself; 89 t 3 per removed member
			long gid = req.path("gid").asLong();
			List<Long> uids = new ArrayList<Long>();
			for (JsonNode m : req.path("ms")) {
				uids.add(m.path("uid").asLong());
			}
			int permission = store.permission(gid, uid);
			boolean allowed = cmd == 85 ? permission > 0 : permission >= 2 || uids.equals(java.util.Collections.singletonList(uid));
			res.put("code", allowed ? 0 : 1);
			pushCmd = 89;
			if (allowed) {
				List<Long> before = store.memberIds(gid);
				if (cmd == 85) {
					store.addGroupMembers(gid, uids);
				} else {
					store.removeGroupMembers(gid, uids);
				}
				for (Long other : cmd == 85 ? store.memberIds(gid) : before) {
					if (other == uid) {
						continue;
					}
					if (cmd == 85 && !before.contains(other)) {
						addPush(pushes, other, groupChange(1, gid, 0));
						continue;
					}
					for (Long changed : uids) {
						if (cmd == 86 || !before.contains(changed)) {
							addPush(pushes, other, groupChange(cmd == 85 ? 1 : 3, gid, changed));
						}
					}
				}
			}
			break;
		}
		case 33: { // SetUserInfoReq {changes, infos} -> SetUserInfoRes {code, stamp}; who sees the user gets 35 {info}
			res.put("code", 0);
			res.put("stamp", store.setUserInfo(uid, req.path("changes"), req.path("infos")));
			pushCmd = 35;
			ObjectNode changed = NODES.objectNode();
			changed.put("info", store.userInfo(uid));
			for (Long watcher : store.watchersOf(uid)) {
				addPush(pushes, watcher, changed);
			}
			break;
		}
		case 61: { // BindWorkerUserReq {pwd: invite code, wid} -> BindWorkerUserRes {code, cids}
			List<Long> cids = store.bindWorker(uid, req.path("pwd").asText());
			res.put("code", cids == null ? 1 : 0);
			ArrayNode list = res.putArray("cids");
			for (Long cid : cids == null ? store.corpIds(uid) : cids) {
				list.add(cid);
			}
			break;
		}
		case 5: // {"and": PushInfoReq {uid, chid}} -> {}: the user's push channel
			store.bindPushChannel(uid, req.path("and"));
			break;
		case 115: // DeviceStatus {st} -> {}
			store.setDeviceStatus(uid, req.path("st").asInt());
			break;
		default:
			return false;
		}
		send(conn, cmd, TYPE_REPLY, sid, res);
		for (Map.Entry<Long, List<JsonNode>> entry : pushes.entrySet()) {
			for (JsonNode body : entry.getValue()) {
				push(entry.getKey(), pushCmd, body);
			}
		}
		return true;
	}

	private static void addPush(Map<Long, List<JsonNode>> pushes, long uid, JsonNode body) {
		if (!pushes.containsKey(uid)) {
			pushes.put(uid, new ArrayList<JsonNode>());
		}
		pushes.get(uid).add(body);
	}

	/** RosterChangedNotification {uid, ruid, t, st}: t 1 added, 3 removed. */
	private ObjectNode rosterChange(long uid, long ruid, int type) {
		ObjectNode n = NODES.objectNode();
		n.put("uid", uid);
		n.put("ruid", ruid);
		n.put("t", type);
		n.put("st", type == 3 ? store.getStamp() : store.rosterStamp(uid, ruid));
		return n;
	}

	/** GroupChangedNotification {t, gid, uid}: t 1 added/created, 2 changed, 3 removed; uid 0 = the group. */
	private static ObjectNode groupChange(int type, long gid, long uid) {
		ObjectNode n = NODES.objectNode();
		n.put("t", type);
		n.put("gid", gid);
		n.put("uid", uid);
		return n;
	}

	/**
	 * AuthReq {acc, pwd (both Base64), ct, dm, os, gps} -> AuthRes {c, uid, cids, ss, st, gu,
	 * detail}; c 1 for an unknown account, 2 for a wrong password. A second login of the same
	 * account gets the first connection a kick push (cmd 2).
	 */
	private ObjectNode auth(WebSocket conn, JsonNode req) {
		String account = base64Decode(req.path("acc").asText());
		String password = base64Decode(req.path("pwd").asText());
		Long uid = store.findAccount(account);
		ObjectNode res = NODES.objectNode();
		int code = uid == null ? 1 : store.passwordMatches(uid, password) ? 0 : 2;
		res.put("c", code);
		res.put("uid", code == 0 ? uid : 0);
		ArrayNode cids = res.putArray("cids");
		if (code == 0) {
			for (Long cid : store.corpIds(uid)) {
				cids.add(cid);
			}
		}
		res.put("ss", System.currentTimeMillis());
		res.put("st", 0);
		res.put("gu", "");
		res.put("detail", code == 0 ? "" : code == 1 ? "no such account" : "wrong password");
		if (code == 0) {
			conn.setAttachment(uid);
			WebSocket previous;
			synchronized (online) {
				previous = online.put(uid, conn);
			}
			if (previous != null && previous != conn) {
				ObjectNode kick = NODES.objectNode();
				kick.put("uid", uid);
				send(previous, (byte) 2, TYPE_PUSH, nextPushSid(), kick);
			}
		}
		System.out.println("Stub server: login " + account + " -> c " + code);
		return res;
	}

	private class Socket extends WebSocketServer {

		final CountDownLatch started = new CountDownLatch(1);
		volatile Exception failure;

		Socket() {
			super(new InetSocketAddress(HOST, port));
			setReuseAddr(true);
		}

		@Override
		public void onOpen(WebSocket conn, ClientHandshake handshake) {
		}

		@Override
		public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			Long uid = conn.getAttachment();
			if (uid != null) {
				synchronized (online) {
					if (online.get(uid) == conn) {
						online.remove(uid);
					}
				}
			}
		}

		@Override
		public void onMessage(WebSocket conn, String message) {
			// the heartbeat " "
		}

		@Override
		public void onMessage(WebSocket conn, ByteBuffer bytes) {
			Message2 packet = decode(bytes);
			if (packet == null) {
				System.out.println("Stub server: not a packet, ignored");
				return;
			}
			try {
				handle(conn, packet);
			} catch (Exception e) {
				System.err.println("Stub server: cmd " + packet.getCmd() + " failed: " + e);
			}
		}

		@Override
		public void onError(WebSocket conn, Exception ex) {
			if (conn == null) {
				failure = ex;
				started.countDown();
			}
			System.err.println("Stub server: " + ex);
		}

		@Override
		public void onStart() {
			started.countDown();
		}
	}
}
