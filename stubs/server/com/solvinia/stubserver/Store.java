/*
 * Stand-in for the app's server: its data. Users, corps, departments, workers, rosters, groups,
 * friend requests, apps and notices are read from a seed file and kept in memory, with the
 * messages and files sent while it runs. Every entity is held under the app's wire keys, so the
 * answers are built from copies of it.
 */
package com.solvinia.stubserver;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

	private final Map<Long, ObjectNode> users = new LinkedHashMap<Long, ObjectNode>();
	private final Map<Long, String> passwords = new HashMap<Long, String>();
	private final Map<Long, ObjectNode> corps = new LinkedHashMap<Long, ObjectNode>();
	private final List<ObjectNode> depts = new ArrayList<ObjectNode>();
	private final List<ObjectNode> workers = new ArrayList<ObjectNode>();
	private final List<ObjectNode> rosters = new ArrayList<ObjectNode>();
	private final Map<Long, ObjectNode> groups = new LinkedHashMap<Long, ObjectNode>();
	/** Members of each group: {uid, p, st}. */
	private final Map<Long, List<ObjectNode>> members = new HashMap<Long, List<ObjectNode>>();
	private final List<ObjectNode> rosterRequests = new ArrayList<ObjectNode>();
	private final List<ObjectNode> apps = new ArrayList<ObjectNode>();
	private final List<ObjectNode> notices = new ArrayList<ObjectNode>();
	/** Messages as their author sent them, with the id and stamp given here. */
	private final List<ObjectNode> messages = new ArrayList<ObjectNode>();
	/** Uploaded files by path under the download base, e.g. "img/ab12.jpg". */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	/** The newest change stamp of the data. */
	private long stamp;
	private long lastMessageId;

	public Store(File seed) throws IOException {
		JsonNode root = new ObjectMapper().readTree(seed);
		for (JsonNode user : root.path("users")) {
			ObjectNode info = (ObjectNode) user.get("info");
			users.put(info.get("uid").asLong(), info);
			passwords.put(info.get("uid").asLong(), user.get("pwd").asText());
			noteStamp(info, "us");
		}
		for (JsonNode corp : root.path("corps")) {
			corps.put(corp.get("id").asLong(), (ObjectNode) corp);
			noteStamp(corp, "us");
		}
		for (JsonNode dept : root.path("depts")) {
			depts.add((ObjectNode) dept);
			noteStamp(dept, "us");
		}
		for (JsonNode worker : root.path("workers")) {
			workers.add((ObjectNode) worker);
			noteStamp(worker, "us");
		}
		for (JsonNode roster : root.path("rosters")) {
			rosters.add((ObjectNode) roster);
			noteStamp(roster, "st");
		}
		for (JsonNode group : root.path("groups")) {
			ObjectNode g = (ObjectNode) group;
			List<ObjectNode> ms = new ArrayList<ObjectNode>();
			for (JsonNode member : g.remove("ms")) {
				ms.add((ObjectNode) member);
				noteStamp(member, "st");
			}
			groups.put(g.get("gid").asLong(), g);
			members.put(g.get("gid").asLong(), ms);
			noteStamp(g, "ut");
		}
		for (JsonNode request : root.path("rosterRequests")) {
			rosterRequests.add((ObjectNode) request);
		}
		for (JsonNode app : root.path("apps")) {
			apps.add((ObjectNode) app);
		}
		for (JsonNode notice : root.path("notices")) {
			notices.add((ObjectNode) notice);
		}
		for (JsonNode code : root.path("inviteCodes")) {
			inviteCodes.add((ObjectNode) code);
		}
	}

	private void noteStamp(JsonNode node, String key) {
		stamp = Math.max(stamp, node.path(key).asLong());
	}

	public synchronized long getStamp() {
		return stamp;
	}

	// ---- accounts and users

	/** The user id of an account name, or null. */
	public synchronized Long findAccount(String account) {
		for (ObjectNode user : users.values()) {
			if (user.path("ac").asText().equals(account)) {
				return user.get("uid").asLong();
			}
		}
		return null;
	}

	public synchronized boolean passwordMatches(long uid, String password) {
		return password != null && password.equals(passwords.get(uid));
	}

	/** The corps the user works in (an active worker bound to the user). */
	public synchronized List<Long> corpIds(long uid) {
		Set<Long> cids = new LinkedHashSet<Long>();
		for (ObjectNode worker : workers) {
			if (worker.path("uid").asLong() == uid && worker.path("st").asInt() == 1) {
				cids.add(worker.path("cid").asLong());
			}
		}
		return new ArrayList<Long>(cids);
	}

	public synchronized ArrayNode userInfos(Collection<Long> uids) {
		ArrayNode list = NODES.arrayNode();
		for (Long uid : uids) {
			if (users.containsKey(uid)) {
				list.add(copy(users.get(uid)));
			}
		}
		return list;
	}

	/** Users the given one can see (itself, rosters, colleagues, group mates) changed after since. */
	public synchronized ArrayNode changedUsers(long uid, long since) {
		Set<Long> seen = new LinkedHashSet<Long>();
		seen.add(uid);
		for (ObjectNode roster : rosters) {
			if (roster.path("uid").asLong() == uid) {
				seen.add(roster.path("ruid").asLong());
			}
		}
		List<Long> cids = corpIds(uid);
		for (ObjectNode worker : workers) {
			if (cids.contains(worker.path("cid").asLong()) && worker.path("uid").asLong() != 0) {
				seen.add(worker.path("uid").asLong());
			}
		}
		for (Long gid : groupIdsOf(uid)) {
			for (ObjectNode member : members.get(gid)) {
				seen.add(member.path("uid").asLong());
			}
		}
		ArrayNode list = NODES.arrayNode();
		for (ObjectNode info : nodes(userInfos(seen))) {
			if (info.path("us").asLong() > since) {
				list.add(info);
			}
		}
		return list;
	}

	/** A copy of a JSON tree (Jackson 1.x has no deepCopy). */
	static <T extends JsonNode> T copy(T node) {
		JsonNode copy = node;
		if (node.isObject()) {
			ObjectNode object = NODES.objectNode();
			Iterator<Map.Entry<String, JsonNode>> fields = node.getFields();
			while (fields.hasNext()) {
				Map.Entry<String, JsonNode> field = fields.next();
				object.put(field.getKey(), copy(field.getValue()));
			}
			copy = object;
		} else if (node.isArray()) {
			ArrayNode array = NODES.arrayNode();
			for (JsonNode element : node) {
				array.add(copy(element));
			}
			copy = array;
		}
		@SuppressWarnings("unchecked")
		T result = (T) copy;
		return result;
	}

	private static List<ObjectNode> nodes(ArrayNode array) {
		List<ObjectNode> list = new ArrayList<ObjectNode>();
		for (JsonNode node : array) {
			list.add((ObjectNode) node);
		}
		return list;
	}

	private String nameOf(long uid) {
		ObjectNode user = users.get(uid);
		if (user == null) {
			return "";
		}
		for (String key : new String[] { "rn", "nn", "ac" }) {
			if (user.path(key).asText().length() > 0) {
				return user.path(key).asText();
			}
		}
		return "";
	}

	// ---- corps

	public synchronized ArrayNode corps(Collection<Long> cids) {
		ArrayNode list = NODES.arrayNode();
		for (Long cid : cids) {
			if (corps.containsKey(cid)) {
				list.add(copy(corps.get(cid)));
			}
		}
		return list;
	}

	public synchronized ArrayNode depts(Collection<Long> cids) {
		return ofCorps(depts, cids);
	}

	public synchronized ArrayNode workers(Collection<Long> cids) {
		return ofCorps(workers, cids);
	}

	private static ArrayNode ofCorps(List<ObjectNode> rows, Collection<Long> cids) {
		ArrayNode list = NODES.arrayNode();
		for (ObjectNode row : rows) {
			if (cids.contains(row.path("cid").asLong())) {
				list.add(copy(row));
			}
		}
		return list;
	}

	/**
	 * CorpChangedNotifications {cid, wid, did, t, st} for the corps, departments and workers of
	 * the given corps changed after since (t 2, changed); a corp no longer held is t 3.
	 */
	public synchronized ArrayNode corpChanges(Collection<Long> cids, long since) {
		ArrayNode list = NODES.arrayNode();
		for (Long cid : cids) {
			ObjectNode corp = corps.get(cid);
			if (corp == null) {
				list.add(corpChange(cid, 0, 0, 3, since));
			} else if (corp.path("us").asLong() > since) {
				list.add(corpChange(cid, 0, 0, 2, corp.path("us").asLong()));
			}
		}
		for (ObjectNode dept : depts) {
			if (cids.contains(dept.path("cid").asLong()) && dept.path("us").asLong() > since) {
				list.add(corpChange(dept.path("cid").asLong(), 0, dept.path("id").asLong(), 2, dept.path("us").asLong()));
			}
		}
		for (ObjectNode worker : workers) {
			if (cids.contains(worker.path("cid").asLong()) && worker.path("us").asLong() > since) {
				list.add(corpChange(worker.path("cid").asLong(), worker.path("wid").asLong(), 0, 2, worker.path("us").asLong()));
			}
		}
		return list;
	}

	private static ObjectNode corpChange(long cid, long wid, long did, int type, long st) {
		ObjectNode n = NODES.objectNode();
		n.put("cid", cid);
		n.put("wid", wid);
		n.put("did", did);
		n.put("t", type);
		n.put("st", st);
		return n;
	}

	// ---- groups

	private List<Long> groupIdsOf(long uid) {
		List<Long> gids = new ArrayList<Long>();
		for (Map.Entry<Long, List<ObjectNode>> entry : members.entrySet()) {
			for (ObjectNode member : entry.getValue()) {
				if (member.path("uid").asLong() == uid) {
					gids.add(entry.getKey());
				}
			}
		}
		return gids;
	}

	public synchronized ArrayNode groupIds(long uid) {
		ArrayNode list = NODES.arrayNode();
		for (Long gid : groupIdsOf(uid)) {
			list.add(gid);
		}
		return list;
	}

	public synchronized ArrayNode groups(Collection<Long> gids) {
		ArrayNode list = NODES.arrayNode();
		for (Long gid : gids) {
			if (groups.containsKey(gid)) {
				list.add(copy(groups.get(gid)));
			}
		}
		return list;
	}

	/** GroupMembers {gid, uid, name, p} of the given groups. */
	public synchronized ArrayNode groupMembers(Collection<Long> gids) {
		ArrayNode list = NODES.arrayNode();
		for (Long gid : gids) {
			if (!members.containsKey(gid)) {
				continue;
			}
			for (ObjectNode member : members.get(gid)) {
				ObjectNode m = list.addObject();
				m.put("gid", gid);
				m.put("uid", member.path("uid").asLong());
				m.put("name", nameOf(member.path("uid").asLong()));
				m.put("p", member.path("p").asInt());
			}
		}
		return list;
	}

	/**
	 * GroupChangedNotifications {t, gid, uid} for the given groups as the user sees them: t 3 for
	 * a group that is gone or no longer has the user, t 2 for a group changed after since, t 1 for
	 * a member who joined after since.
	 */
	public synchronized ArrayNode groupChanges(long uid, Collection<Long> gids, long since) {
		ArrayNode list = NODES.arrayNode();
		List<Long> mine = groupIdsOf(uid);
		for (Long gid : gids) {
			if (!mine.contains(gid)) {
				list.add(groupChange(3, gid, 0));
				continue;
			}
			if (groups.get(gid).path("ut").asLong() > since) {
				list.add(groupChange(2, gid, 0));
			}
			for (ObjectNode member : members.get(gid)) {
				if (member.path("st").asLong() > since) {
					list.add(groupChange(1, gid, member.path("uid").asLong()));
				}
			}
		}
		return list;
	}

	private static ObjectNode groupChange(int type, long gid, long uid) {
		ObjectNode n = NODES.objectNode();
		n.put("t", type);
		n.put("gid", gid);
		n.put("uid", uid);
		return n;
	}

	// ---- rosters and friend requests

	/** The user's rosters, all of them or those of the given roster user ids. */
	public synchronized ArrayNode rosters(long uid, Collection<Long> ruids) {
		ArrayNode list = NODES.arrayNode();
		for (ObjectNode roster : rosters) {
			if (roster.path("uid").asLong() == uid && (ruids == null || ruids.contains(roster.path("ruid").asLong()))) {
				list.add(copy(roster));
			}
		}
		return list;
	}

	/** RosterChangedNotifications {uid, ruid, t 2, st} for the user's rosters changed after since. */
	public synchronized ArrayNode rosterChanges(long uid, long since) {
		ArrayNode list = NODES.arrayNode();
		for (ObjectNode roster : rosters) {
			if (roster.path("uid").asLong() == uid && roster.path("st").asLong() > since) {
				ObjectNode n = list.addObject();
				n.put("uid", uid);
				n.put("ruid", roster.path("ruid").asLong());
				n.put("t", 2);
				n.put("st", roster.path("st").asLong());
			}
		}
		return list;
	}

	/** Friend requests sent or received by the user after since, oldest first, at most size. */
	public synchronized ArrayNode rosterRequests(long uid, long since, int size) {
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (ObjectNode request : rosterRequests) {
			if ((request.path("fuid").asLong() == uid || request.path("tuid").asLong() == uid)
					&& request.path("stamp").asLong() > since) {
				found.add(request);
			}
		}
		found.sort((a, b) -> Long.compare(a.path("stamp").asLong(), b.path("stamp").asLong()));
		ArrayNode list = NODES.arrayNode();
		for (ObjectNode request : found) {
			if (list.size() < size) {
				list.add(copy(request));
			}
		}
		return list;
	}

	// ---- messages

	/**
	 * Keeps a message sent by author, with its author, a new id and the server stamp, and returns
	 * the kept copy.
	 */
	public synchronized ObjectNode addMessage(long author, ObjectNode message) {
		ObjectNode kept = copy(message);
		ObjectNode ar = kept.putObject("ar");
		ar.put("id", author);
		ar.put("t", 1);
		kept.put("id", ++lastMessageId);
		kept.put("st", System.currentTimeMillis());
		messages.add(kept);
		return kept;
	}

	/** The users who get a message: the other user, or the other members of the group. */
	public synchronized List<Long> recipients(ObjectNode message) {
		long author = message.path("ar").path("id").asLong();
		long target = message.path("to").path("id").asLong();
		List<Long> uids = new ArrayList<Long>();
		if (message.path("to").path("t").asInt() == 2) {
			for (Long uid : groupMemberIds(target)) {
				if (uid != author) {
					uids.add(uid);
				}
			}
		} else if (target != author) {
			uids.add(target);
		}
		return uids;
	}

	private List<Long> groupMemberIds(long gid) {
		List<Long> uids = new ArrayList<Long>();
		if (members.containsKey(gid)) {
			for (ObjectNode member : members.get(gid)) {
				uids.add(member.path("uid").asLong());
			}
		}
		return uids;
	}

	/**
	 * The message as the viewer gets it: a group message to someone other than its author comes
	 * from the group ({"id": group, "t": 2}) to the viewer.
	 */
	public static ObjectNode messageFor(ObjectNode message, long viewer) {
		ObjectNode view = copy(message);
		if (message.path("to").path("t").asInt() == 2 && message.path("ar").path("id").asLong() != viewer) {
			view.put("fr", copy(message.get("to")));
			ObjectNode to = view.putObject("to");
			to.put("id", viewer);
			to.put("t", 1);
		}
		return view;
	}

	/**
	 * The viewer's conversations whose last message is newer than lastId, newest first, at most
	 * size: RecentContacts {lm: last message, uc: messages from others after the newest one the
	 * viewer fetched the history of (cmd 19)}.
	 */
	public synchronized ArrayNode recentContacts(long viewer, long lastId, int size) {
		Map<String, ObjectNode> last = new LinkedHashMap<String, ObjectNode>();
		Map<String, Integer> unread = new HashMap<String, Integer>();
		for (ObjectNode message : messages) {
			String key = conversationOf(message, viewer);
			if (key == null || removedFor(viewer, message)) {
				continue;
			}
			last.remove(key);
			last.put(key, message);
			if (message.path("id").asLong() > readUpTo(viewer, key) && message.path("ar").path("id").asLong() != viewer) {
				unread.put(key, unread.containsKey(key) ? unread.get(key) + 1 : 1);
			}
		}
		List<String> keys = new ArrayList<String>(last.keySet());
		ArrayNode list = NODES.arrayNode();
		for (int i = keys.size() - 1; i >= 0 && list.size() < size; i--) {
			ObjectNode message = last.get(keys.get(i));
			if (message.path("id").asLong() > lastId) {
				ObjectNode contact = list.addObject();
				contact.put("lm", messageFor(message, viewer));
				contact.put("uc", unread.containsKey(keys.get(i)) ? unread.get(keys.get(i)) : 0);
			}
		}
		return list;
	}

	/** "t:id" of the viewer's conversation a message belongs to, or null when not the viewer's. */
	private String conversationOf(ObjectNode message, long viewer) {
		long author = message.path("ar").path("id").asLong();
		long target = message.path("to").path("id").asLong();
		if (message.path("to").path("t").asInt() == 2) {
			return groupMemberIds(target).contains(viewer) ? "2:" + target : null;
		}
		if (author == viewer) {
			return "1:" + target;
		}
		return target == viewer ? "1:" + author : null;
	}

	// ---- message history, bodies and removal (cmd 19, 20, 21)

	/** Message ids each user removed from his own view (cmd 21). */
	private final Map<Long, Set<Long>> removed = new HashMap<Long, Set<Long>>();

	/** Per viewer and conversation ("t:id"), the newest message id when he last fetched its history. */
	private final Map<String, Long> readMarks = new HashMap<String, Long>();

	private long readUpTo(long viewer, String conversation) {
		Long mark = readMarks.get(viewer + "/" + conversation);
		return mark == null ? 0 : mark;
	}

	private boolean removedFor(long viewer, ObjectNode message) {
		return removed.containsKey(viewer) && removed.get(viewer).contains(message.path("id").asLong());
	}

	/**
	 * GetMsgHistoryRes {c, all, is, os} for the viewer's conversation with contact {id, t}: the
	 * newest size ids between min and max (each bound 0 = none), "is" those of others, "os" the
	 * viewer's own; all = no id in the range left out. The conversation counts as read.
	 */
	public synchronized ObjectNode history(long viewer, JsonNode contact, long min, long max, int size) {
		String key = contact.path("t").asInt() + ":" + contact.path("id").asLong();
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (ObjectNode message : messages) {
			long id = message.path("id").asLong();
			if (key.equals(conversationOf(message, viewer))) {
				readMarks.put(viewer + "/" + key, id);
			}
			if (key.equals(conversationOf(message, viewer)) && !removedFor(viewer, message)
					&& (min <= 0 || id > min) && (max <= 0 || id < max)) {
				found.add(message);
			}
		}
		ObjectNode res = NODES.objectNode();
		res.put("c", copy(contact));
		res.put("all", found.size() <= size);
		ArrayNode in = res.putArray("is");
		ArrayNode out = res.putArray("os");
		for (ObjectNode message : found.subList(Math.max(0, found.size() - size), found.size())) {
			(message.path("ar").path("id").asLong() == viewer ? out : in).add(message.path("id").asLong());
		}
		return res;
	}

	/** The messages of the given ids the viewer may see, as the viewer gets them. */
	public synchronized ArrayNode messageBodies(long viewer, Collection<Long> ids) {
		ArrayNode list = NODES.arrayNode();
		for (ObjectNode message : messages) {
			if (ids.contains(message.path("id").asLong()) && conversationOf(message, viewer) != null
					&& !removedFor(viewer, message)) {
				list.add(messageFor(message, viewer));
			}
		}
		return list;
	}

	/**
	 * Removes messages from the viewer's view: the given ids, else the conversation with the
	 * contact {id, t}, else all of them. Returns the code, 0.
	 */
	public synchronized int removeHistory(long viewer, Collection<Long> ids, JsonNode contact) {
		String key = contact == null ? null : contact.path("t").asInt() + ":" + contact.path("id").asLong();
		if (!removed.containsKey(viewer)) {
			removed.put(viewer, new LinkedHashSet<Long>());
		}
		for (ObjectNode message : messages) {
			String conversation = conversationOf(message, viewer);
			long id = message.path("id").asLong();
			if (conversation != null && (ids != null ? ids.contains(id) : key == null || key.equals(conversation))) {
				removed.get(viewer).add(id);
			}
		}
		return 0;
	}

	// ---- files, apps and notices (HTTP)

	public synchronized boolean hasUser(long uid) {
		return users.containsKey(uid);
	}

	public synchronized void putFile(String path, byte[] data) {
		files.put(path, data);
	}

	public synchronized byte[] getFile(String path) {
		return files.get(path);
	}

	/** AppInfos {appId, appName, appUrl, appCaseId, order} installed for the corp. */
	public synchronized ArrayNode apps(long cid) {
		ArrayNode list = NODES.arrayNode();
		for (ObjectNode app : apps) {
			if (app.path("cid").asLong() == cid) {
				ObjectNode row = list.addObject();
				row.putAll(app);
				row.remove("cid");
			}
		}
		return list;
	}

	/**
	 * The corp's notices with ids between newerThan and olderThan (0 = no bound), newest first, at
	 * most rows, each with the name of the worker who posted it.
	 */
	public synchronized ArrayNode notices(long cid, long newerThan, long olderThan, int rows) {
		List<ObjectNode> found = new ArrayList<ObjectNode>();
		for (ObjectNode notice : notices) {
			long id = notice.path("notice_id").asLong();
			if (notice.path("notice_cid").asLong() == cid && (newerThan == 0 || id > newerThan)
					&& (olderThan == 0 || id < olderThan)) {
				found.add(notice);
			}
		}
		found.sort((a, b) -> Long.compare(b.path("notice_id").asLong(), a.path("notice_id").asLong()));
		ArrayNode list = NODES.arrayNode();
		for (ObjectNode notice : found) {
			if (list.size() >= rows) {
				break;
			}
			ObjectNode row = copy(notice);
			row.put("notice_worker_name", workerName(notice.path("notice_wid").asLong()));
			list.add(row);
		}
		return list;
	}

	private String workerName(long wid) {
		for (ObjectNode worker : workers) {
			if (worker.path("wid").asLong() == wid) {
				return worker.path("fn").asText();
			}
		}
		return "";
	}

	// ---- contacts: friends, friend requests, groups, profile, companies, push and sign-up
	// (cmd -122, -120, -125, 80-86, 33, 61, 5, 115 and the HTTP of StubAccount)

	/** Invite codes {code, wid, account}: joining with the code binds the worker to the user. */
	private final List<ObjectNode> inviteCodes = new ArrayList<ObjectNode>();
	/** The push channel each user bound (cmd 5, PushInfoReq) and its device status (cmd 115). */
	private final Map<Long, JsonNode> pushChannels = new HashMap<Long, JsonNode>();
	private final Map<Long, Integer> deviceStatus = new HashMap<Long, Integer>();

	private long nextStamp() {
		return ++stamp;
	}

	public synchronized void bindPushChannel(long uid, JsonNode channel) {
		pushChannels.put(uid, copy(channel));
	}

	public synchronized JsonNode pushChannel(long uid) {
		return pushChannels.get(uid);
	}

	public synchronized void setDeviceStatus(long uid, int status) {
		deviceStatus.put(uid, status);
	}

	public synchronized Integer deviceStatus(long uid) {
		return deviceStatus.get(uid);
	}

	/** The user's info (a copy) or null. */
	public synchronized ObjectNode userInfo(long uid) {
		return users.containsKey(uid) ? copy(users.get(uid)) : null;
	}

	/** SetUserInfoReq: the fields named in changes (SetUserInfoReq's names) taken from infos; the new stamp. */
	public synchronized long setUserInfo(long uid, JsonNode changes, JsonNode infos) {
		ObjectNode user = users.get(uid);
		String[][] keys = { { "nickname", "nn" }, { "realname", "rn" }, { "signature", "si" }, { "mobile", "mb" },
				{ "gender", "gd" }, { "location", "l" }, { "birthday", "bd" }, { "avatar", "af" } };
		for (JsonNode change : changes) {
			for (String[] key : keys) {
				if (key[0].equals(change.asText()) && infos.has(key[1])) {
					user.put(key[1], copy(infos.get(key[1])));
				}
			}
		}
		user.put("us", nextStamp());
		return user.get("us").asLong();
	}

	/** The users other than uid who see uid's info: rosters, colleagues and group mates. */
	public synchronized List<Long> watchersOf(long uid) {
		List<Long> watchers = new ArrayList<Long>();
		for (ObjectNode user : users.values()) {
			long other = user.get("uid").asLong();
			if (other != uid) {
				for (JsonNode info : changedUsers(other, -1)) {
					if (info.path("uid").asLong() == uid) {
						watchers.add(other);
					}
				}
			}
		}
		return watchers;
	}

	/** The first user whose account or mobile is the given text, or null. */
	public synchronized ObjectNode findUser(String accountOrMobile) {
		for (ObjectNode user : users.values()) {
			if (user.path("ac").asText().equals(accountOrMobile) || user.path("mb").asText().equals(accountOrMobile)) {
				return copy(user);
			}
		}
		return null;
	}

	/**
	 * Signs up a user (RegUser {userAccount, pwd, ...}); null when done, else why not: a missing
	 * account or password, or an account that is taken.
	 */
	public synchronized String register(String account, String password) {
		if (account.isEmpty() || password.isEmpty()) {
			return "account and password are required";
		}
		if (findAccount(account) != null) {
			return "account " + account + " exists";
		}
		long uid = 0;
		for (Long id : users.keySet()) {
			uid = Math.max(uid, id);
		}
		ObjectNode info = NODES.objectNode();
		info.put("uid", ++uid);
		info.put("ac", account);
		info.put("rn", "");
		info.put("nn", account);
		info.put("af", "");
		info.put("mb", account.matches("\\d+") ? account : "");
		info.put("us", nextStamp());
		users.put(uid, info);
		passwords.put(uid, password);
		return null;
	}

	public synchronized void setPassword(long uid, String password) {
		passwords.put(uid, password);
	}

	/** A new company of the given name owned by uid, who becomes its first worker; its id. */
	public synchronized long createCorp(long uid, String name) {
		long cid = 0;
		for (Long id : corps.keySet()) {
			cid = Math.max(cid, id);
		}
		ObjectNode corp = NODES.objectNode();
		corp.put("id", ++cid);
		corp.put("st", 1);
		corp.put("fn", name);
		corp.put("sn", name);
		corp.put("oid", uid);
		corp.put("t", 1);
		corp.put("us", nextStamp());
		corps.put(cid, corp);
		long wid = 0;
		for (ObjectNode worker : workers) {
			wid = Math.max(wid, worker.path("wid").asLong());
		}
		ObjectNode user = users.get(uid);
		ObjectNode worker = NODES.objectNode();
		worker.put("wid", wid + 1);
		worker.put("uid", uid);
		worker.put("fn", user.path("nn").asText());
		worker.put("st", 1);
		worker.put("cid", cid);
		worker.putArray("dids");
		worker.put("p", 1);
		worker.put("mb", user.path("mb").asText());
		worker.put("ac", user.path("ac").asText());
		worker.put("us", nextStamp());
		workers.add(worker);
		return cid;
	}

	/** A new friend request from uid (RosterRequest {tuid, verify, remark, group}), as kept. */
	public synchronized ObjectNode addRosterRequest(long uid, JsonNode request) {
		long rrid = 0;
		for (ObjectNode r : rosterRequests) {
			rrid = Math.max(rrid, r.path("rrid").asLong());
		}
		ObjectNode kept = NODES.objectNode();
		kept.put("rrid", rrid + 1);
		kept.put("fuid", uid);
		kept.put("tuid", request.path("tuid").asLong());
		kept.put("verify", request.path("verify").asText());
		kept.put("remark", request.path("remark").asText());
		kept.put("group", request.path("group").asText());
		kept.put("status", 1);
		kept.put("stamp", System.currentTimeMillis() * 1000 * 1000);
		kept.put("type", 0);
		rosterRequests.add(kept);
		return copy(kept);
	}

	/**
	 * The receiver uid answers request rrid (type 1 accept, 2 reject); accepting makes both users
	 * friends, each with the remark and group he chose. The request as kept, or null when it is
	 * not uid's to answer.
	 */
	public synchronized ObjectNode handleRosterRequest(long uid, long rrid, int type, String remark, String group) {
		for (ObjectNode request : rosterRequests) {
			if (request.path("rrid").asLong() == rrid && request.path("tuid").asLong() == uid) {
				request.put("status", type == 1 ? 2 : 3);
				request.put("type", type);
				request.put("stamp", System.currentTimeMillis() * 1000 * 1000);
				if (type == 1) {
					long from = request.path("fuid").asLong();
					putRoster(uid, from, remark, group);
					putRoster(from, uid, request.path("remark").asText(), request.path("group").asText());
				}
				return copy(request);
			}
		}
		return null;
	}

	private void putRoster(long uid, long ruid, String remark, String group) {
		removeRosterOf(uid, ruid);
		ObjectNode roster = NODES.objectNode();
		roster.put("uid", uid);
		roster.put("ruid", ruid);
		roster.put("r", remark == null ? "" : remark);
		roster.put("g", group == null || group.isEmpty() ? "Friends" : group);
		roster.put("st", nextStamp());
		rosters.add(roster);
	}

	private boolean removeRosterOf(long uid, long ruid) {
		return rosters.removeIf(r -> r.path("uid").asLong() == uid && r.path("ruid").asLong() == ruid);
	}

	public synchronized long rosterStamp(long uid, long ruid) {
		for (ObjectNode roster : rosters) {
			if (roster.path("uid").asLong() == uid && roster.path("ruid").asLong() == ruid) {
				return roster.path("st").asLong();
			}
		}
		return stamp;
	}

	/** Ends the friendship of uid and ruid on both sides; whether there was one. */
	public synchronized boolean removeRoster(long uid, long ruid) {
		boolean had = removeRosterOf(uid, ruid);
		removeRosterOf(ruid, uid);
		if (had) {
			nextStamp();
		}
		return had;
	}

	/** A new group {n, uids, ouid, t}: the owner (permission 3) and the members; its id. */
	public synchronized long createGroup(long owner, String name, Collection<Long> uids, int type) {
		long gid = 0;
		for (Long id : groups.keySet()) {
			gid = Math.max(gid, id);
		}
		ObjectNode group = NODES.objectNode();
		group.put("gid", ++gid);
		group.put("n", name);
		group.put("t", type);
		group.put("logo", "");
		group.put("ut", nextStamp());
		groups.put(gid, group);
		List<ObjectNode> ms = new ArrayList<ObjectNode>();
		members.put(gid, ms);
		addMember(gid, owner, 3);
		for (Long uid : uids) {
			addMember(gid, uid, 1);
		}
		return gid;
	}

	private void addMember(long gid, long uid, int permission) {
		for (ObjectNode member : members.get(gid)) {
			if (member.path("uid").asLong() == uid) {
				return;
			}
		}
		ObjectNode member = NODES.objectNode();
		member.put("uid", uid);
		member.put("p", permission);
		member.put("st", nextStamp());
		members.get(gid).add(member);
	}

	/** The permission of uid in the group: 3 owner, 2 manager, 1 member, 0 none. */
	public synchronized int permission(long gid, long uid) {
		if (members.containsKey(gid)) {
			for (ObjectNode member : members.get(gid)) {
				if (member.path("uid").asLong() == uid) {
					return member.path("p").asInt();
				}
			}
		}
		return 0;
	}

	public synchronized List<Long> memberIds(long gid) {
		return groupMemberIds(gid);
	}

	/** Deletes the group; the members it had. */
	public synchronized List<Long> deleteGroup(long gid) {
		List<Long> had = groupMemberIds(gid);
		groups.remove(gid);
		members.remove(gid);
		nextStamp();
		return had;
	}

	/** Takes the name (and logo, when sent) of the sent Group {gid, n, logo}; the new stamp. */
	public synchronized long updateGroup(JsonNode sent) {
		ObjectNode group = groups.get(sent.path("gid").asLong());
		group.put("n", sent.path("n").asText());
		if (sent.has("logo")) {
			group.put("logo", sent.path("logo").asText());
		}
		group.put("ut", nextStamp());
		return group.get("ut").asLong();
	}

	public synchronized boolean hasGroup(long gid) {
		return groups.containsKey(gid);
	}

	public synchronized void addGroupMembers(long gid, Collection<Long> uids) {
		for (Long uid : uids) {
			addMember(gid, uid, 1);
		}
		groups.get(gid).put("ut", nextStamp());
	}

	public synchronized void removeGroupMembers(long gid, Collection<Long> uids) {
		members.get(gid).removeIf(m -> uids.contains(m.path("uid").asLong()));
		nextStamp();
	}

	/** The invite codes waiting for the account: InviteCodeBeans {corp_name}. */
	public synchronized ArrayNode inviteCodes(String account) {
		ArrayNode list = NODES.arrayNode();
		for (ObjectNode code : inviteCodes) {
			if (code.path("account").asText().equals(account) && workerOf(code.path("wid").asLong()).path("uid").asLong() == 0) {
				list.addObject().put("corp_name", corps.get(workerOf(code.path("wid").asLong()).path("cid").asLong()).path("fn").asText());
			}
		}
		return list;
	}

	private ObjectNode workerOf(long wid) {
		for (ObjectNode worker : workers) {
			if (worker.path("wid").asLong() == wid) {
				return worker;
			}
		}
		return NODES.objectNode();
	}

	/**
	 * Joins uid to the company of the invite code: binds the code's worker, not yet bound, to the
	 * user. The user's companies then, or null for an unknown or used code.
	 */
	public synchronized List<Long> bindWorker(long uid, String code) {
		for (ObjectNode invite : inviteCodes) {
			ObjectNode worker = workerOf(invite.path("wid").asLong());
			if (invite.path("code").asText().equals(code) && worker.has("wid") && worker.path("uid").asLong() == 0) {
				worker.put("uid", uid);
				worker.put("ac", users.get(uid).path("ac").asText());
				worker.put("us", nextStamp());
				return corpIds(uid);
			}
		}
		return null;
	}
}

