/*
 * Stand-in for the survey server (ServiceGateway/SyncService) and for the sign-in server (OpenID Connect login page,
 * token, refresh and logout), for tests and the start command. It is not the real service: it serves what its data
 * folder holds and stores what the app uploads there. Listens on 127.0.0.1 only.
 *
 * Usage: SurveyServer <port> <datadir>   (port 0 picks a free port; the port is printed on start)
 *
 * Data folder (read):  users.json, metadata.json, auth.json, questionnaires/<name>/questionnaire[.<lang>].json,
 *   questionnaires/<name>/attachments/<type>/<file>, tasks/<user>/<taskId>.json, tasks/<user>/<taskId>/<type>/<file>,
 *   ext/<source>.json, proxy/<path>.json, v1/<path>; ACL lists (*.acl, *.macl) as text (see content)
 * Data folder (written): state/next-result-id, uploads/results/<questionnaire>/<resultId>.json (the result as
 *   uploaded; each entry of its responseList: questionId, dynamicChapterIterationId, responseText, responseAclKey and
 *   selectedChoices, the choices of a choice, rank or image-map answer in their stored order: choiceId,
 *   surveyElementId, text, selected),
 *   uploads/media/<deviceId>/<file>, uploads/logs/<deviceId>/<time>-<file>, uploads/tasks/<user>/<state>.json,
 *   uploads/traffic/<questionnaire>/<time>.json, uploads/push/<user>.json
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SurveyServer {

	private static final ObjectMapper JSON = new ObjectMapper();
	private static final String SYNC_PREFIX = "/ServiceGateway/SyncService/";

	private final Path data;
	private final SecureRandom random = new SecureRandom();
	/**
	 * The HMAC key is drawn anew at each start and held only in memory, so every token issued here
	 * stops verifying once the process ends. No key set is published for clients to check
	 * signatures themselves.
	 */
	private final byte[] tokenKey = new byte[32];
	/** Sign-in codes handed out by the login page: code -> {user, realm, redirect_uri, scope}. */
	private final Map<String, String[]> codes = new ConcurrentHashMap<>();
	/** Open sign-in sessions: session id -> user. Logout removes the session, which ends its tokens. */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();

	private SurveyServer(Path data) {
		this.data = data;
		random.nextBytes(tokenKey);
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: SurveyServer <port> <datadir>");
			System.exit(2);
		}
		SurveyServer server = new SurveyServer(Paths.get(args[1]).toAbsolutePath().normalize());
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		http.createContext("/", server::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		System.out.println("survey server stand-in listening on http://127.0.0.1:" + http.getAddress().getPort() + " with data " + server.data);
	}

	/** Ends a request early with a status and a body. */
	private static final class Fail extends RuntimeException {
		final int status;
		final String type;
		final byte[] body;

		Fail(int status, String type, byte[] body) {
			super(null, null, false, false);
			this.status = status;
			this.type = type;
			this.body = body;
		}

		/** An envelope with a server code, as the app parses it. */
		static Fail envelope(int status, int code, String details) {
			return new Fail(status, "application/json", bytes(envelopeOf(code, details, null)));
		}

		static Fail text(int status, String text) {
			return new Fail(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		static Fail oauth(String error, String description) {
			ObjectNode e = JSON.createObjectNode().put("error", error).put("error_description", description);
			return new Fail(400, "application/json", bytes(e));
		}
	}

	private void handle(HttpExchange ex) {
		int status = 500;
		try {
			String path = ex.getRequestURI().getPath();
			int realms = path.indexOf("/realms/");
			int sync = path.indexOf(SYNC_PREFIX);
			if (realms >= 0) {
				signIn(ex, path.substring(realms + "/realms/".length()).split("/"));
			} else if (sync >= 0) {
				List<String> seg = new ArrayList<>();
				for (String s : path.substring(sync + SYNC_PREFIX.length()).split("/")) {
					if (!s.isEmpty()) {
						seg.add(s);
					}
				}
				syncService(ex, seg);
			} else {
				throw Fail.text(404, "unknown path " + path);
			}
			status = ex.getResponseCode();
		} catch (Fail f) {
			status = f.status;
			send(ex, f.status, f.type, f.body);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json", bytes(envelopeOf(500, e.toString(), null)));
		} finally {
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
			ex.close();
		}
	}

	// ----------------------------------------------------------------------------------------------------------------
	// Survey server

	private void syncService(HttpExchange ex, List<String> seg) throws IOException {
		if (seg.isEmpty()) {
			throw Fail.text(404, "no endpoint");
		}
		if (seg.get(0).equals("getServerMetadata")) {
			// The start screen asks without credentials; the sync client sends them, and they are checked then.
			if (ex.getRequestHeaders().containsKey("Authorization")) {
				user(ex);
			}
			ObjectNode meta = metadata(ex);
			ObjectNode reply = envelopeOf(1001, null, meta);
			reply.setAll(meta);
			send(ex, 200, "application/json", bytes(reply));
			return;
		}
		String user = user(ex);
		if (seg.get(0).equals("v1")) {
			dataService(ex, seg.subList(1, seg.size()));
			return;
		}
		checkAppVersion(ex);
		String op = seg.size() > 1 ? seg.get(1) : "";
		String a = seg.size() > 2 ? seg.get(2) : null;
		String b = seg.size() > 3 ? seg.get(3) : null;
		String c = seg.size() > 4 ? seg.get(4) : null;
		String method = ex.getRequestMethod();
		switch (method + " " + op) {
			case "GET resultId" -> ok(ex, JSON.getNodeFactory().numberNode(nextResultId()));
			case "POST syncResult" -> storeResult(ex);
			case "POST medias" -> write(path(require(a), require(b), "uploads", "media"), body(ex), ex);
			case "POST syncMediaResponse" -> write(path(require(a), require(b), "uploads", "media"), multipart(ex)[1], ex);
			case "POST syncClientLog" -> {
				byte[][] part = multipart(ex);
				String name = System.currentTimeMillis() + "-" + new String(part[0], StandardCharsets.UTF_8);
				write(path(require(a), name, "uploads", "logs"), part[1], ex);
			}
			case "GET questionnaireInfos" -> ok(ex, questionnaireInfos());
			case "GET questionnaireInfo" -> ok(ex, questionnaireInfo(require(a)));
			case "GET questionnaire" -> ok(ex, questionnaire(require(a), query(ex).get("language")));
			case "GET attachments" -> attachment(ex, user, require(a), require(b), require(c));
			case "GET acls" -> sendFile(ex, under(questionnaireDir(require(a)), "attachments", "acl", require(b)));
			case "GET tasksOfUser" -> ok(ex, tasks(require(a)));
			case "GET tasks" -> {
				if (a == null) {
					ok(ex, tasks(user));
				} else if (a.equals("meta") && b == null) {
					ok(ex, tasksMeta(user));
				} else {
					ok(ex, task(user, a, require(b)));
				}
			}
			case "POST syncRejectedTasks" -> storeTaskStates(ex, user, "rejected");
			case "POST syncCanceledTasks" -> storeTaskStates(ex, user, "canceled");
			case "POST syncFinishedTasks" -> storeTaskStates(ex, user, "finished");
			case "POST syncExpiredTasks" -> storeTaskStates(ex, user, "expired");
			case "POST syncTrafficData" -> {
				JsonNode ride = parse(body(ex));
				write(path(require(a), System.currentTimeMillis() + ".json", "uploads", "traffic"), bytes(ride), ex);
			}
			case "POST push" -> write(path("push", user + ".json", "uploads"), bytes(parse(body(ex))), ex);
			case "POST ext" -> extension(ex, require(a));
			default -> throw Fail.text(404, "unknown endpoint " + method + " " + String.join("/", seg));
		}
	}

	/** Server metadata from metadata.json, with defaults for the keys it leaves out. All values are strings. */
	private ObjectNode metadata(HttpExchange ex) throws IOException {
		JsonNode file = readJson(data.resolve("metadata.json"), JSON.createObjectNode());
		ObjectNode meta = JSON.createObjectNode();
		meta.put("currentApiLevel", "v2520");
		meta.put("minAppVersion", "0");
		meta.put("isFullMandatorSyncEnabled", "false");
		meta.put("serverMessage", "");
		meta.put("serverVersion", "stand-in");
		meta.put("authServerUrl", "http://" + ex.getRequestHeaders().getFirst("Host"));
		file.fields().forEachRemaining(e -> meta.put(e.getKey(), e.getValue().asText()));
		return meta;
	}

	/** An app whose build number is below the server's minAppVersion is refused with code 2001. */
	private void checkAppVersion(HttpExchange ex) throws IOException {
		String build = ex.getRequestHeaders().getFirst("X-App-Build-Number");
		String min = metadata(ex).get("minAppVersion").asText();
		if (build != null && build.matches("\\d+") && min.matches("\\d+") && Long.parseLong(build) < Long.parseLong(min)) {
			throw Fail.envelope(202, 2001, "App version " + build + " is older than " + min);
		}
	}

	private synchronized long nextResultId() throws IOException {
		Path file = data.resolve("state/next-result-id");
		long id = Files.exists(file) ? Long.parseLong(Files.readString(file).trim()) : 1;
		Files.createDirectories(file.getParent());
		Files.writeString(file, Long.toString(id + 1));
		return id;
	}

	private void storeResult(HttpExchange ex) throws IOException {
		JsonNode result = parse(body(ex));
		String questionnaire = require(result.path("questionnaireId").asText(null));
		long id = result.path("serversideGeneratedId").asLong();
		String name = (id != 0 ? Long.toString(id) : result.path("clientId").asText() + "-" + result.path("starttime").asLong()) + ".json";
		write(path(questionnaire, name, "uploads", "results"), bytes(result), ex);
	}

	private ArrayNode questionnaireInfos() throws IOException {
		ArrayNode list = JSON.createArrayNode();
		for (Path dir : list(data.resolve("questionnaires"))) {
			if (Files.isDirectory(dir)) {
				list.add(questionnaireInfo(dir.getFileName().toString()).without("attachmentMetaData"));
			}
		}
		return list;
	}

	private ObjectNode questionnaireInfo(String name) throws IOException {
		Path dir = questionnaireDir(name);
		ObjectNode info = JSON.createObjectNode();
		info.put("name", name);
		info.put("version", readJson(dir.resolve("questionnaire.json"), null).path("version").asInt(1));
		info.set("attachmentMetaData", attachmentInfos(dir.resolve("attachments")));
		return info;
	}

	/** The questionnaire in the first asked language that it has, else its default file, with its ACLs and attachments. */
	private ObjectNode questionnaire(String name, List<String> languages) throws IOException {
		Path dir = questionnaireDir(name);
		Path file = dir.resolve("questionnaire.json");
		for (String language : languages != null ? languages : List.<String>of()) {
			Path localized = under(dir, "questionnaire." + language + ".json");
			if (Files.exists(localized)) {
				file = localized;
				break;
			}
		}
		ObjectNode container = JSON.createObjectNode();
		container.set("questionnaire", readJson(file, null));
		ArrayNode acls = container.putArray("acls");
		for (Path acl : list(dir.resolve("attachments/acl"))) {
			acls.addObject().put("aclName", acl.getFileName().toString());
		}
		container.set("attachments", attachmentInfos(dir.resolve("attachments")));
		return container;
	}

	private Path questionnaireDir(String name) {
		Path dir = under(data, "questionnaires", name);
		if (!Files.exists(dir.resolve("questionnaire.json"))) {
			throw Fail.envelope(202, 2005, "Questionnaire " + name + " does not exist");
		}
		return dir;
	}

	/** One entry per file of attachments/<type>/<name>: id and hash are computed from the name and the content. */
	private ArrayNode attachmentInfos(Path dir) throws IOException {
		ArrayNode infos = JSON.createArrayNode();
		for (Path typeDir : list(dir)) {
			for (Path file : list(typeDir)) {
				String type = typeDir.getFileName().toString();
				String name = file.getFileName().toString();
				infos.addObject().put("attachmentId", crc((type + "/" + name).getBytes(StandardCharsets.UTF_8)) & 0x7fffffff)
						.put("name", name).put("type", type).put("hash", crc(Files.readAllBytes(file)));
			}
		}
		return infos;
	}

	/** Questionnaire attachments by type, or with type "taskAttachment" the attachment of one of the user's tasks. */
	private void attachment(HttpExchange ex, String user, String owner, String type, String name) throws IOException {
		if (!type.equals("taskAttachment")) {
			sendFile(ex, under(questionnaireDir(owner), "attachments", type, name));
			return;
		}
		for (Path typeDir : list(under(data, "tasks", user, owner))) {
			if (Files.exists(under(typeDir, name))) {
				sendFile(ex, under(typeDir, name));
				return;
			}
		}
		throw Fail.text(404, "no attachment " + name + " for task " + owner);
	}

	/** The user's tasks: tasks/<user>/<taskId>.json, the attachments computed from tasks/<user>/<taskId>/. */
	private ArrayNode tasks(String user) throws IOException {
		ArrayNode tasks = JSON.createArrayNode();
		for (Path file : list(under(data, "tasks", user))) {
			if (file.toString().endsWith(".json")) {
				tasks.add(taskOf(file));
			}
		}
		return tasks;
	}

	private ObjectNode taskOf(Path file) throws IOException {
		ObjectNode task = (ObjectNode) readJson(file, null);
		String serverId = serverTaskId(file);
		if (!task.hasNonNull("id")) {
			task.put("id", serverId.replace('@', '/'));
		}
		task.set("attachments", attachmentInfos(file.resolveSibling(serverId)));
		return task;
	}

	private static String serverTaskId(Path file) {
		String name = file.getFileName().toString();
		return name.substring(0, name.length() - ".json".length());
	}

	private ArrayNode tasksMeta(String user) throws IOException {
		ArrayNode metas = JSON.createArrayNode();
		for (Path file : list(under(data, "tasks", user))) {
			if (file.toString().endsWith(".json")) {
				ObjectNode task = taskOf(file);
				metas.addObject().put("clientTaskId", task.get("id").asText()).put("taskId", serverTaskId(file))
						.put("caller", task.path("caller").asText(user)).put("version", task.path("version").asLong(1))
						.put("finishType", task.path("finishType").asLong(-1)).set("attachmentInfos", task.get("attachments"));
			}
		}
		return metas;
	}

	private ObjectNode task(String user, String caller, String taskId) throws IOException {
		Path file = under(data, "tasks", user, taskId + ".json");
		if (Files.exists(file)) {
			ObjectNode task = taskOf(file);
			if (task.path("caller").asText(user).equals(caller)) {
				return task;
			}
		}
		throw Fail.envelope(202, 2005, "Task " + caller + "/" + taskId + " does not exist");
	}

	/** Adds the posted task ids to uploads/tasks/<user>/<state>.json, a sorted list without repeats. */
	private synchronized void storeTaskStates(HttpExchange ex, String user, String state) throws IOException {
		Path file = path(user, state + ".json", "uploads", "tasks");
		TreeSet<String> ids = new TreeSet<>();
		readJson(file, JSON.createArrayNode()).forEach(id -> ids.add(id.asText()));
		collectStrings(parse(body(ex)), ids);
		write(file, bytes(JSON.valueToTree(ids)), ex);
	}

	private static void collectStrings(JsonNode node, TreeSet<String> into) {
		if (node.isTextual()) {
			into.add(node.asText());
		}
		node.forEach(child -> collectStrings(child, into));
	}

	/**
	 * One page of ext/<source>.json: entries whose fields (or "parameters" entries) equal each filter value of the
	 * body and each extra query parameter. Answered without envelope, as a page {content, last}.
	 */
	private void extension(HttpExchange ex, String source) throws IOException {
		Path file = under(data, "ext", source + ".json");
		if (!Files.exists(file)) {
			throw Fail.text(404, "no extension " + source);
		}
		Map<String, List<String>> query = query(ex);
		int size = Integer.parseInt(query.getOrDefault("size", List.of("500")).get(0));
		int page = Integer.parseInt(query.getOrDefault("page", List.of("0")).get(0));
		query.remove("size");
		query.remove("page");
		query.remove("realm");
		Map<String, JsonNode> filter = new LinkedHashMap<>();
		parse(body(ex)).fields().forEachRemaining(e -> filter.put(e.getKey(), e.getValue()));
		query.forEach((key, values) -> filter.put(key, JSON.valueToTree(values)));
		List<JsonNode> matches = new ArrayList<>();
		for (JsonNode entry : readJson(file, null)) {
			if (filter.entrySet().stream().allMatch(f -> matches(entry, f.getKey(), f.getValue()))) {
				matches.add(entry);
			}
		}
		ObjectNode reply = JSON.createObjectNode();
		ArrayNode content = reply.putArray("content");
		matches.stream().skip((long) page * size).limit(size).forEach(content::add);
		reply.put("last", (long) (page + 1) * size >= matches.size());
		reply.put("number", page).put("size", size).put("totalElements", matches.size());
		send(ex, 200, "application/json", bytes(reply));
	}

	private static boolean matches(JsonNode entry, String key, JsonNode wanted) {
		JsonNode value = entry.has(key) ? entry.get(key) : entry.path("parameters").get(key);
		if (wanted == null || wanted.isNull()) {
			return true;
		}
		if (value == null) {
			return false;
		}
		if (wanted.isArray()) {
			for (JsonNode w : wanted) {
				if (w.asText().equals(value.asText())) {
					return true;
				}
			}
			return false;
		}
		return wanted.asText().equals(value.asText());
	}

	// ----------------------------------------------------------------------------------------------------------------
	// Data proxy and ticket files (SyncService/v1/...)

	/**
	 * survey-data-proxy[/path]: proxy/<path or "index">.json is {"type": "list" or "object", "records": [...]};
	 * the answer holds the records whose fields equal every query term, or the first of them for "object".
	 * Any other v1 path is a file under v1/.
	 */
	private void dataService(HttpExchange ex, List<String> seg) throws IOException {
		if (seg.isEmpty() || !seg.get(0).equals("survey-data-proxy")) {
			sendFile(ex, under(data.resolve("v1"), seg.toArray(new String[0])));
			return;
		}
		String path = seg.size() > 1 ? String.join("/", seg.subList(1, seg.size())) : "index";
		Path file = under(data, "proxy", path + ".json");
		if (!Files.exists(file)) {
			throw Fail.text(404, "no data for " + path);
		}
		Map<String, List<String>> params = query(ex);
		params.remove("realm");
		Map<String, String> terms = new LinkedHashMap<>();
		List<String> keys = params.remove("query_key");
		List<String> values = params.remove("query_value");
		for (int i = 0; keys != null && values != null && i < Math.min(keys.size(), values.size()); i++) {
			terms.put(keys.get(i), values.get(i));
		}
		params.forEach((k, v) -> terms.put(k, v.get(0)));
		JsonNode store = readJson(file, null);
		ArrayNode found = JSON.createArrayNode();
		for (JsonNode record : store.path("records")) {
			if (terms.entrySet().stream().allMatch(t -> t.getValue().equals(record.path(t.getKey()).asText(null)))) {
				found.add(record);
			}
		}
		boolean list = store.path("type").asText("list").equals("list");
		if (!list && found.isEmpty()) {
			throw Fail.text(404, "no record for " + terms);
		}
		ObjectNode reply = JSON.createObjectNode().put("status", 200);
		reply.set("query", JSON.valueToTree(terms));
		reply.set("response", list ? found : found.get(0));
		send(ex, 200, "application/json", bytes(reply));
	}

	// ----------------------------------------------------------------------------------------------------------------
	// Users and tokens

	/** The user of the request: Basic user@mandator:password, or a token of this server ("Bearer " optional). */
	private String user(HttpExchange ex) throws IOException {
		String header = ex.getRequestHeaders().getFirst("Authorization");
		if (header == null) {
			throw Fail.envelope(401, 2083, "No credentials");
		}
		if (header.regionMatches(true, 0, "Basic ", 0, 6)) {
			String login = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
			int colon = login.indexOf(':');
			String account = colon < 0 ? login : login.substring(0, colon);
			int at = account.lastIndexOf('@');
			String name = unescapeAt(at < 0 ? account : account.substring(0, at));
			String mandator = at < 0 ? null : unescapeAt(account.substring(at + 1));
			JsonNode user = findUser(name, mandator);
			if (user == null || colon < 0 || !login.substring(colon + 1).equals(user.path("password").asText())) {
				throw Fail.envelope(401, 2083, "Wrong user name or password");
			}
			return name;
		}
		// Here the "Bearer " prefix may be left out and any other header text is taken as the
		// token itself, whereas RFC 6750 expects the Bearer scheme. Only tokens of type "Bearer"
		// pass, so ID and refresh tokens are refused.
		JsonNode claims = verify(header.regionMatches(true, 0, "Bearer ", 0, 7) ? header.substring(7).trim() : header.trim(), "Bearer", null);
		if (claims == null) {
			throw Fail.envelope(401, 2083, "Token not valid");
		}
		return claims.get("preferred_username").asText();
	}

	private static String unescapeAt(String text) {
		return text.replace("&#64;", "@");
	}

	/** users.json: [{"name", "password", "mandator" (optional, any case)}]. */
	private JsonNode findUser(String name, String mandator) throws IOException {
		for (JsonNode user : readJson(data.resolve("users.json"), JSON.createArrayNode())) {
			if (user.path("name").asText().equals(name)
					&& (mandator == null || !user.has("mandator") || user.get("mandator").asText().equalsIgnoreCase(mandator))) {
				return user;
			}
		}
		return null;
	}

	/** realms/<realm>/protocol/openid-connect/{auth, token, logout}. */
	private void signIn(HttpExchange ex, String[] path) throws IOException {
		if (path.length != 4 || !path[1].equals("protocol") || !path[2].equals("openid-connect")) {
			throw Fail.text(404, "unknown sign-in path");
		}
		String realm = path[0];
		switch (ex.getRequestMethod() + " " + path[3]) {
			case "GET auth" -> loginPage(ex, realm, null);
			case "POST auth" -> login(ex, realm);
			case "POST token" -> token(ex, realm);
			case "POST logout" -> {
				JsonNode claims = refreshClaims(form(ex).get("refresh_token"), realm);
				sessions.remove(claims.get("sid").asText());
				send(ex, 204, "text/plain", null);
			}
			default -> throw Fail.text(405, "not allowed");
		}
	}

	private void loginPage(HttpExchange ex, String realm, String error) {
		Map<String, String> q = first(query(ex));
		// Only the presence of these parameters is checked. Any client_id and any redirect_uri are
		// accepted, whereas an OAuth 2.0 authorization server matches them against the registered
		// client before it shows a login page.
		if (!"code".equals(q.get("response_type")) || isEmpty(q.get("client_id")) || isEmpty(q.get("redirect_uri"))) {
			throw Fail.text(400, "Invalid parameter: response_type, client_id and redirect_uri are required");
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Sign in to " + esc(realm) + "</title></head><body>"
				+ "<h1>Sign in to " + esc(realm) + "</h1>" + (error == null ? "" : "<p id=\"error\">" + esc(error) + "</p>")
				+ "<form method=\"post\" action=\"" + esc(ex.getRequestURI().toString()) + "\">"
				+ "<label>Username <input name=\"username\" value=\"" + esc(q.getOrDefault("login_hint", "")) + "\"></label>"
				+ "<label>Password <input name=\"password\" type=\"password\"></label>"
				+ "<button type=\"submit\">Sign in</button></form></body></html>";
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** The login form: a listed user of the realm is sent on to redirect_uri with a one-time code. */
	private void login(HttpExchange ex, String realm) throws IOException {
		Map<String, String> q = first(query(ex));
		Map<String, String> form = form(ex);
		JsonNode user = findUser(form.getOrDefault("username", ""), realm);
		if (user == null || !user.path("password").asText().equals(form.get("password"))) {
			loginPage(ex, realm, "Invalid username or password.");
			return;
		}
		String code = randomId();
		// The code keeps only the user, realm, redirect_uri and scope. The request's client_id,
		// nonce and any PKCE code_challenge are dropped, so the tokens carry no nonce and the
		// token endpoint checks no code_verifier. OpenID Connect and RFC 7636 require both when
		// they were sent.
		codes.put(code, new String[] {user.get("name").asText(), realm, q.get("redirect_uri"), q.getOrDefault("scope", "openid")});
		String redirect = q.get("redirect_uri");
		redirect += (redirect.contains("?") ? "&" : "?") + "code=" + URLEncoder.encode(code, StandardCharsets.UTF_8)
				+ (q.containsKey("state") ? "&state=" + URLEncoder.encode(q.get("state"), StandardCharsets.UTF_8) : "");
		ex.getResponseHeaders().set("Location", redirect);
		send(ex, 302, "text/plain", null);
	}

	/** grant_type authorization_code (a code of the login page) or refresh_token (a refresh token of an open session). */
	private void token(HttpExchange ex, String realm) throws IOException {
		Map<String, String> form = form(ex);
		// No client authentication is done here: client_id only has to be present and non-empty,
		// and no client_secret or other credential is read.
		if (isEmpty(form.get("client_id"))) {
			throw Fail.oauth("invalid_client", "Missing client_id");
		}
		String user;
		String session;
		String scope;
		switch (form.getOrDefault("grant_type", "")) {
			case "authorization_code" -> {
				String[] code = codes.remove(form.getOrDefault("code", ""));
				// The code is bound to the realm and redirect_uri it was issued for but not to the
				// client_id, which OAuth 2.0 requires the token endpoint to match.
				if (code == null || !code[1].equals(realm) || !code[2].equals(form.get("redirect_uri"))) {
					throw Fail.oauth("invalid_grant", "Code not valid");
				}
				user = code[0];
				scope = code[3];
				session = randomId();
				sessions.put(session, user);
			}
			case "refresh_token" -> {
				JsonNode claims = refreshClaims(form.get("refresh_token"), realm);
				user = claims.get("preferred_username").asText();
				// A refreshed token keeps the scope granted at sign-in. A scope parameter in the
				// refresh request, which OAuth 2.0 lets a client use to narrow the scope, is
				// ignored.
				scope = claims.get("scope").asText();
				session = claims.get("sid").asText();
			}
			default -> throw Fail.oauth("unsupported_grant_type", "Unsupported grant_type");
		}
		JsonNode lifespans = readJson(data.resolve("auth.json"), JSON.createObjectNode());
		long accessLife = lifespans.path("accessTokenLifespan").asLong(300);
		long refreshLife = lifespans.path("refreshTokenLifespan").asLong(1800);
		String issuer = "http://" + ex.getRequestHeaders().getFirst("Host") + "/realms/" + realm;
		ObjectNode reply = JSON.createObjectNode();
		reply.put("access_token", jwt(issuer, user, session, scope, "Bearer", accessLife));
		reply.put("expires_in", accessLife);
		reply.put("refresh_expires_in", refreshLife);
		reply.put("refresh_token", jwt(issuer, user, session, scope, scope.contains("offline_access") ? "Offline" : "Refresh", refreshLife));
		reply.put("token_type", "Bearer");
		// An ID token is issued on every grant, whatever the scope. Without the openid scope a
		// request is plain OAuth 2.0, which defines no ID token.
		reply.put("id_token", jwt(issuer, user, session, scope, "ID", accessLife));
		reply.put("not-before-policy", 0);
		reply.put("session_state", session);
		reply.put("scope", scope);
		send(ex, 200, "application/json", bytes(reply));
	}

	private JsonNode refreshClaims(String token, String realm) throws IOException {
		JsonNode claims = verify(token, null, realm);
		if (claims == null || !Arrays.asList("Refresh", "Offline").contains(claims.get("typ").asText())) {
			throw Fail.oauth("invalid_grant", "Invalid refresh token");
		}
		return claims;
	}

	private String jwt(String issuer, String user, String session, String scope, String type, long lifespan) {
		long now = Instant.now().getEpochSecond();
		// aud and azp are always "mobile-app", whichever client_id signed in, whereas OpenID
		// Connect puts the requesting client's client_id there. No nonce or auth_time claim is
		// ever set.
		ObjectNode claims = JSON.createObjectNode().put("exp", now + lifespan).put("iat", now).put("jti", randomId())
				.put("iss", issuer).put("aud", "mobile-app").put("sub", user).put("typ", type).put("azp", "mobile-app")
				.put("sid", session).put("scope", scope).put("preferred_username", user);
		Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
		String unsigned = b64.encodeToString(JSON.createObjectNode().put("alg", "HS256").put("typ", "JWT").toString().getBytes(StandardCharsets.UTF_8))
				+ "." + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
		return unsigned + "." + b64.encodeToString(sign(unsigned));
	}

	/**
	 * The claims of a token signed here, not expired, of an open session of a listed user, of the type asked
	 * (null: any) and of the realm asked (null: any); else null.
	 */
	private JsonNode verify(String token, String type, String realm) throws IOException {
		String[] parts = token == null ? new String[0] : token.split("\\.");
		if (parts.length != 3) {
			return null;
		}
		try {
			byte[] signature = Base64.getUrlDecoder().decode(parts[2]);
			if (!MessageDigest.isEqual(signature, sign(parts[0] + "." + parts[1]))) {
				return null;
			}
			JsonNode claims = JSON.readTree(Base64.getUrlDecoder().decode(parts[1]));
			String user = claims.get("preferred_username").asText();
			boolean valid = claims.get("exp").asLong() > Instant.now().getEpochSecond()
					&& user.equals(sessions.get(claims.get("sid").asText()))
					&& (type == null || type.equals(claims.get("typ").asText()))
					&& (realm == null || claims.get("iss").asText().endsWith("/realms/" + realm))
					&& findUser(user, null) != null;
			return valid ? claims : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private byte[] sign(String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(tokenKey, "HmacSHA256"));
			return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private String randomId() {
		byte[] id = new byte[16];
		random.nextBytes(id);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(id);
	}

	// ----------------------------------------------------------------------------------------------------------------
	// Helpers

	private static ObjectNode envelopeOf(int code, String details, JsonNode content) {
		ObjectNode envelope = JSON.createObjectNode().put("code", code).put("details", details);
		envelope.set("content", content);
		return envelope;
	}

	private static void ok(HttpExchange ex, JsonNode content) {
		send(ex, 200, "application/json", bytes(envelopeOf(1001, null, content)));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) {
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
			if (body != null && body.length > 0) {
				ex.getResponseBody().write(body);
			}
		} catch (IOException e) {
			System.err.println("could not answer: " + e);
		}
	}

	private static void sendFile(HttpExchange ex, Path file) throws IOException {
		if (!Files.isRegularFile(file)) {
			throw Fail.text(404, "no file " + file.getFileName());
		}
		String type = Files.probeContentType(file);
		send(ex, 200, type != null ? type : "application/octet-stream", content(file));
	}

	/**
	 * A file's bytes as the app reads them. An ACL list (.acl, .macl) is kept as text, an entry a line with its fields
	 * separated by ';' (.acl: key;value, .macl: key;column;column;...), and sent in the app's list form: each entry's
	 * key, then its value, or for .macl the index of the value's column (1, the second) and the columns (DataOutput).
	 */
	private static byte[] content(Path file) throws IOException {
		String name = file.getFileName().toString().toLowerCase();
		if (!name.endsWith(".acl") && !name.endsWith(".macl")) {
			return Files.readAllBytes(file);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.isBlank()) {
				continue;
			}
			String[] fields = line.split(";", -1);
			out.writeUTF(fields[0]);
			if (name.endsWith(".acl")) {
				out.writeUTF(fields.length > 1 ? fields[1] : "");
				continue;
			}
			out.writeInt(1);
			out.writeInt(fields.length - 1);
			for (int i = 1; i < fields.length; i++) {
				out.writeUTF(fields[i]);
			}
		}
		return bytes.toByteArray();
	}

	/** Writes an upload and answers with an empty success envelope. */
	private static void write(Path file, byte[] content, HttpExchange ex) throws IOException {
		Files.createDirectories(file.getParent());
		Files.write(file, content);
		ok(ex, null);
	}

	/** data/<dirs...>/<folder>/<name>, where folder and name come from the request and must stay inside. */
	private Path path(String folder, String name, String... dirs) {
		return under(under(data, dirs), folder, name);
	}

	/** base/<names...>, refused when a name would lead out of base. */
	private static Path under(Path base, String... names) {
		Path path = base;
		for (String name : names) {
			if (name.isEmpty() || name.equals(".") || name.equals("..") || name.contains("/") || name.contains("\\")) {
				throw Fail.text(400, "bad name " + name);
			}
			path = path.resolve(name);
		}
		return path;
	}

	private static String require(String segment) {
		if (segment == null || segment.isEmpty()) {
			throw Fail.text(404, "missing path segment");
		}
		return segment;
	}

	private static List<Path> list(Path dir) throws IOException {
		if (!Files.isDirectory(dir)) {
			return List.of();
		}
		try (Stream<Path> files = Files.list(dir)) {
			return files.filter(p -> !p.getFileName().toString().startsWith(".")).sorted().toList();
		}
	}

	private static JsonNode readJson(Path file, JsonNode missing) throws IOException {
		if (!Files.exists(file)) {
			if (missing == null) {
				throw Fail.text(404, "no file " + file.getFileName());
			}
			return missing;
		}
		return JSON.readTree(file.toFile());
	}

	private static JsonNode parse(byte[] body) {
		try {
			JsonNode node = JSON.readTree(body);
			return node == null || node.isMissingNode() ? JSON.nullNode() : node;
		} catch (IOException e) {
			throw Fail.envelope(400, 400, "Body is no JSON: " + e.getMessage());
		}
	}

	private static byte[] bytes(JsonNode node) {
		try {
			return JSON.writerWithDefaultPrettyPrinter().writeValueAsBytes(node);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] body(HttpExchange ex) throws IOException {
		return ex.getRequestBody().readAllBytes();
	}

	private static long crc(byte[] content) {
		CRC32 crc = new CRC32();
		crc.update(content);
		return crc.getValue();
	}

	/** The first part of a multipart/form-data body: {file name, content}. */
	private static byte[][] multipart(HttpExchange ex) throws IOException {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int b = type.indexOf("boundary=");
		if (!type.startsWith("multipart/") || b < 0) {
			throw Fail.envelope(400, 400, "multipart/form-data expected");
		}
		byte[] body = body(ex);
		byte[] delimiter = ("--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), Math.max(start, 0));
		int end = indexOf(body, ("\r\n" + new String(delimiter, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), Math.max(headersEnd, 0));
		if (start < 0 || headersEnd < 0 || end < 0) {
			throw Fail.envelope(400, 400, "Broken multipart body");
		}
		String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
		int f = headers.indexOf("filename=\"");
		String fileName = f < 0 ? "part" : headers.substring(f + 10, headers.indexOf('"', f + 10));
		return new byte[][] {fileName.getBytes(StandardCharsets.UTF_8), Arrays.copyOfRange(body, headersEnd + 4, end)};
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static Map<String, List<String>> query(HttpExchange ex) {
		return decodeForm(ex.getRequestURI().getRawQuery());
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		return first(decodeForm(new String(body(ex), StandardCharsets.UTF_8)));
	}

	private static Map<String, List<String>> decodeForm(String raw) {
		Map<String, List<String>> params = new LinkedHashMap<>();
		for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
		}
		return params;
	}

	private static Map<String, String> first(Map<String, List<String>> params) {
		Map<String, String> first = new LinkedHashMap<>();
		params.forEach((key, values) -> first.put(key, values.get(0)));
		return first;
	}

	private static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
