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
	 * size: RecentContacts {lm: last message, uc: messages from others after lastId}.
	 */
	public synchronized ArrayNode recentContacts(long viewer, long lastId, int size) {
		Map<String, ObjectNode> last = new LinkedHashMap<String, ObjectNode>();
		Map<String, Integer> unread = new HashMap<String, Integer>();
		for (ObjectNode message : messages) {
			String key = conversationOf(message, viewer);
			if (key == null) {
				continue;
			}
			last.remove(key);
			last.put(key, message);
			if (message.path("id").asLong() > lastId && message.path("ar").path("id").asLong() != viewer) {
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
}
