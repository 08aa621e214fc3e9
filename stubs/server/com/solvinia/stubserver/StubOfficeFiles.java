/*
 * Stand-in for the app's server: the files of the office apps. An upload (POST oa_upload_url,
 * multipart with "file") is kept under a new id with its file name; approvals, joint works,
 * tasks, task feedbacks, diaries and announcements name their attachments by these ids, their
 * details list them with the address that serves the file (GET /oa/files/<id>/<name>).
 */
package com.solvinia.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StubOfficeFiles {

	private static final JsonNodeFactory NODES = JsonNodeFactory.instance;
	private static final String FILES = "/oa/files/";

	private final int port;
	private final Map<String, String> names = new HashMap<String, String>();
	private final Map<String, byte[]> contents = new HashMap<String, byte[]>();

	public StubOfficeFiles(int port) {
		this.port = port;
	}

	public void register(HttpServer server) {
		server.createContext("/oa/upload", this::upload);
		server.createContext(FILES, this::download);
	}

	/** Keeps the file under the id (a seeded one) or, with a null id, under a new one; returns the id. */
	public synchronized String put(String id, String name, byte[] content) {
		if (id == null) {
			long max = 0;
			for (String old : names.keySet()) {
				max = Math.max(max, Long.parseLong(old));
			}
			id = String.valueOf(max + 1);
		}
		names.put(id, name);
		contents.put(id, content);
		return id;
	}

	/**
	 * The kept files of the comma-separated ids (others left out) as the detail replies list them:
	 * keys names the fields of the id, the name, the address, the size as text, the size in bytes
	 * and the extension, in that order; a null or missing key leaves its field out.
	 */
	public synchronized ArrayNode list(String ids, String... keys) {
		ArrayNode list = NODES.arrayNode();
		for (String id : ids.split(",")) {
			String name = names.get(id.trim());
			if (name == null) {
				continue;
			}
			int size = contents.get(id.trim()).length;
			String[] values = { id.trim(), name,
					"http://" + StubServer.HOST + ":" + port + FILES + id.trim() + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"),
					size < 1024 ? size + "B" : String.format("%.1fKB", size / 1024.0), null, name.substring(name.lastIndexOf('.') + 1) };
			ObjectNode row = list.addObject();
			for (int i = 0; i < keys.length; i++) {
				if (keys[i] != null && i == 4) {
					row.put(keys[i], size);
				} else if (keys[i] != null) {
					row.put(keys[i], values[i]);
				}
			}
		}
		return list;
	}

	/** POST multipart "file" -> UploadResult {code, message, result "1", uploadedFiles [{id}]}; without a file code 1, result "0". */
	private void upload(HttpExchange exchange) throws IOException {
		ObjectNode res = NODES.objectNode();
		Map<String, byte[]> parts = StubCircle.multipart(exchange);
		String id = null;
		if (parts.containsKey("file.filename")) {
			id = put(null, new String(parts.get("file.filename"), StandardCharsets.UTF_8), parts.get("file"));
		}
		res.put("code", id == null ? 1 : 0);
		res.put("message", id == null ? "no file" : "");
		res.put("result", id == null ? "0" : "1");
		if (id != null) {
			res.putArray("uploadedFiles").addObject().put("id", id);
		}
		StubHttp.reply(exchange, 200, "application/json; charset=utf-8", res.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** GET /oa/files/<id>/<name> -> the file's bytes; 404 for an unknown id. */
	private synchronized void download(HttpExchange exchange) throws IOException {
		String id = exchange.getRequestURI().getPath().substring(FILES.length()).split("/")[0];
		byte[] content = contents.get(id);
		StubHttp.reply(exchange, content == null ? 404 : 200, "application/octet-stream", content == null ? new byte[0] : content);
	}
}
