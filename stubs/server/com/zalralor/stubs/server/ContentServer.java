/*
 * Stand-in for the app maker's content server, which cannot be had here, and for the sign-in services the app talks
 * to through it (Foursquare, Facebook, Twitter, Weibo, Renren). It runs on the JDK's com.sun.net.httpserver and
 * needs only dd-plist (com.dd.plist) on its classpath.
 *
 *   java -cp dd-plist-1.28.jar stubs/server/com/zalralor/stubs/server/ContentServer.java [port] [dataDir]
 *
 * The address of an endpoint is /<name>?band_id=..&device_id=..&<arguments>, where <name> is the URL builder of
 * com.zalralor.helpers.ConfigurationManager lower-cased without "get" and "Url" (getNewsUrl -> /news). Its data is
 * the XML plist <dataDir>/<name>.plist, read on every request; a detail endpoint (<name> ending in "detail") falls
 * back to the list without "detail" and answers the item with the id or guid asked for. Every reply is computed from
 * the data and from what was posted since the server started (comments, flags, likes, plays, favourites, going,
 * uploaded photos, messages, mailing-list addresses, push registrations, shares, sign-in tokens); nothing is canned.
 * Images (a path ending in .png/.jpg/.jpeg/.gif, or under /images/) are solid placeholder PNGs made here; the audio of a
 * track (/audio/<id>.mp3) is an MP3 of silence as long as the track.
 */
package com.zalralor.stubs.server;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ContentServer {

	public static final int DEFAULT_PORT = 8089;
	public static final int PAGE_SIZE = 10;
	/** The comment screens count 30 to a page and drop a page's last row unless it is the last page: it opens the next. */
	public static final int COMMENTS_PAGE_SIZE = 30;

	/** Endpoints whose model reads a binary plist through PropertyListParser.parse(byte[]). */
	private static final Set<String> BINARY = new HashSet<String>(Arrays.asList(
			"videos", "videosdetail", "homepictures", "roster", "athletedetail", "like"));

	/** Detail endpoints whose list has another name than the endpoint without "detail". */
	private static final Map<String, String> DETAIL_LISTS = new HashMap<String, String>();

	static {
		DETAIL_LISTS.put("athletedetail", "roster");
		DETAIL_LISTS.put("badgespreview", "badges");
	}

	/** Query arguments that narrow a list to the entries holding the same value under the same key. */
	private static final String[] FIELD_FILTERS = {"category_id", "type", "show_id", "controller"};

	private static final Set<String> SIGN_IN_SERVICES = new HashSet<String>(Arrays.asList("foursquare", "weibo", "renren", "facebook"));

	private final HttpServer http;
	private final ExecutorService executor;
	private final File dataDir;
	private final SecureRandom random = new SecureRandom();

	// What was posted, kept for later answers.
	private final List<NSDictionary> comments = new ArrayList<NSDictionary>();
	private final Map<String, Integer> flags = new HashMap<String, Integer>();
	private final Map<String, LinkedHashMap<String, NSDictionary>> favorites = new HashMap<String, LinkedHashMap<String, NSDictionary>>();
	private final Map<String, Set<String>> likes = new HashMap<String, Set<String>>();
	private final Map<String, Integer> plays = new HashMap<String, Integer>();
	private final Map<String, LinkedHashSet<String>> going = new HashMap<String, LinkedHashSet<String>>();
	private final List<NSDictionary> photos = new ArrayList<NSDictionary>();
	private final List<NSDictionary> messages = new ArrayList<NSDictionary>();
	private final LinkedHashSet<String> emails = new LinkedHashSet<String>();
	private final Map<String, String> pushRegistrations = new LinkedHashMap<String, String>();
	private final List<NSDictionary> shares = new ArrayList<NSDictionary>();
	private final Map<String, Integer> tracks = new HashMap<String, Integer>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, String> twitterUsers = new HashMap<String, String>();
	private int bandHits;
	private int nextId = 90001;

	private ContentServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		http.createContext("/", this::handle);
	}

	/** Starts a server on port serving the plists of dataDir; stop() ends it. */
	public static ContentServer start(int port, File dataDir) throws IOException {
		ContentServer server = new ContentServer(port, dataDir);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File dir = new File(args.length > 1 ? args[1] : "stubs/data");
		if (!dir.isDirectory()) throw new IllegalArgumentException("No data directory " + dir.getAbsolutePath());
		ContentServer server = start(port, dir);
		System.out.println("Content server on http://127.0.0.1:" + server.getPort() + "/ serving " + dir.getAbsolutePath());
	}

	//================================================================================
	// REQUESTS
	//================================================================================

	private static final class Request {
		String method;
		String name;
		String path;
		String host;
		Map<String, String> params = new LinkedHashMap<String, String>();
		byte[] upload;

		String get(String key) {
			String value = params.get(key);
			return value == null ? "" : value;
		}

		boolean isPost() {
			return "POST".equalsIgnoreCase(method);
		}
	}

	private static final class Reply {
		int status = 200;
		String type = "text/plain; charset=utf-8";
		byte[] body = new byte[0];
		String location;

		static Reply text(int status, String text) {
			Reply r = new Reply();
			r.status = status;
			r.body = text.getBytes(StandardCharsets.UTF_8);
			return r;
		}

		static Reply html(String html) {
			Reply r = text(200, html);
			r.type = "text/html; charset=utf-8";
			return r;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			reply = answer(read(exchange));
		} catch (Exception e) {
			reply = Reply.text(500, String.valueOf(e));
		}
		if (reply.location != null) exchange.getResponseHeaders().set("Location", reply.location);
		exchange.getResponseHeaders().set("Content-Type", reply.type);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		if (reply.body.length > 0) {
			OutputStream os = exchange.getResponseBody();
			os.write(reply.body);
			os.close();
		}
		exchange.close();
	}

	private static Request read(HttpExchange exchange) throws IOException {
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.path = exchange.getRequestURI().getPath();
		String name = request.path;
		while (name.startsWith("/")) name = name.substring(1);
		while (name.endsWith("/")) name = name.substring(0, name.length() - 1);
		request.name = name.toLowerCase(Locale.US);
		request.host = exchange.getRequestHeaders().getFirst("Host");
		parseForm(exchange.getRequestURI().getRawQuery(), request.params);
		byte[] body = readAll(exchange.getRequestBody());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0) {
			if (contentType != null && contentType.toLowerCase(Locale.US).startsWith("multipart/form-data")) {
				parseMultipart(body, contentType, request);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), request.params);
			}
		}
		return request;
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = is.read(buffer)) > 0) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (Exception e) {
				into.put(key, value);
			}
		}
	}

	/** Text parts become parameters; a part with a file name is the upload. */
	private static void parseMultipart(byte[] body, String contentType, Request request) {
		int b = contentType.indexOf("boundary=");
		if (b < 0) return;
		String boundary = contentType.substring(b + 9).trim();
		if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.indexOf('"', 1));
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int partStart = start + delimiter.length;
			if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') break;
			partStart += 2; // CRLF
			int next = indexOf(body, delimiter, partStart);
			if (next < 0) break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
			if (headerEnd < 0 || headerEnd > next) break;
			String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.ISO_8859_1);
			int contentStart = headerEnd + 4;
			int contentEnd = Math.max(contentStart, next - 2);
			byte[] content = Arrays.copyOfRange(body, contentStart, contentEnd);
			String fieldName = headerValue(headers, "name");
			if (headers.contains("filename=")) {
				request.upload = content;
			} else if (fieldName != null) {
				request.params.put(fieldName, new String(content, StandardCharsets.UTF_8));
			}
			start = next;
		}
	}

	private static String headerValue(String headers, String key) {
		int i = headers.indexOf(" " + key + "=\"");
		if (i < 0) i = headers.indexOf(";" + key + "=\"");
		if (i < 0) return null;
		int from = headers.indexOf('"', i) + 1;
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	//================================================================================
	// ROUTES
	//================================================================================

	private Reply answer(Request r) throws Exception {
		String name = r.name;
		if (isImage(r.path)) return placeholder(r);
		if (name.startsWith("audio/")) return audio(name.substring("audio/".length()));
		String device = r.get("device_id");
		synchronized (this) {
			switch (name) {
			case "launcher/info":
				return versionInfo(r);
			case "signin/token":
				return issueToken(r, r.get("service"));
			case "signin/done":
				return Reply.html("<html><body><p>Signed in to " + escape(r.get("service")) + ".</p></body></html>");
			case "foursquarelogin":
			case "weibologin":
			case "renrenlogin": {
				String service = name.substring(0, name.length() - "login".length());
				return r.isPost() ? signOut(r.get("token")) : issueToken(r, service);
			}
			case "foursquareverify":
			case "weiboverify":
			case "renrenverify": {
				String service = name.substring(0, name.length() - "verify".length());
				return verify(service, r.get("token"));
			}
			case "facebooklogout":
				return signOut(r.params.containsKey("session") ? r.get("session") : r.get("token"));
			case "commentslogintwitter":
				if (!twitterAccount(r.get("username"), r.get("password"))) return Reply.text(200, "false");
				twitterUsers.put(device, r.get("username"));
				return Reply.text(200, "true");
			case "commentsloginresettwitter":
				return Reply.text(200, twitterUsers.remove(device) != null ? "true" : "false");
			case "commentspost":
				return postComment(r, device);
			case "flagcomment": {
				String id = r.get("id");
				if (id.isEmpty()) return Reply.text(400, "false");
				flags.put(id, flags.getOrDefault(id, 0) + 1);
				return Reply.text(200, "true");
			}
			case "favorites":
				return favorites(r, device);
			case "like":
				return like(r, device);
			case "videoplays": {
				String id = r.get("id");
				plays.put(id, plays.getOrDefault(id, 0) + 1);
				return Reply.text(200, String.valueOf(plays.get(id)));
			}
			case "postgoing": {
				LinkedHashSet<String> users = going.computeIfAbsent(r.get("id"), k -> new LinkedHashSet<String>());
				return Reply.text(200, users.add(device) ? String.valueOf(users.size()) : "0");
			}
			case "postshow":
				return postPhoto(r, device);
			case "messagespost": {
				if (r.get("body").isEmpty()) return Reply.text(200, "false");
				NSDictionary message = posted(device);
				// A reply without a recipient goes to the sender of the message it answers.
				String to = r.get("user_id");
				for (NSDictionary m : allMessages()) {
					if (to.isEmpty() && !r.get("parent_id").matches("0?") && r.get("parent_id").equals(text(m, "id"))) to = text(m, "device_id");
				}
				message.put("user_id", to);
				message.put("parent_id", r.get("parent_id"));
				message.put("subject", r.get("subject"));
				message.put("body", r.get("body"));
				messages.add(message);
				return Reply.text(200, "true");
			}
			case "submitemail":
				return submitEmail(r, r.get("email"));
			case "pushservicesave":
				if (r.get("token").isEmpty()) return Reply.text(200, "false");
				pushRegistrations.put(device, r.get("token"));
				return Reply.text(200, "true");
			case "pushservicedelete":
				return Reply.text(200, pushRegistrations.remove(device) != null ? "true" : "false");
			case "share":
			case "sharepicture": {
				NSDictionary share = posted(device);
				for (Map.Entry<String, String> e : r.params.entrySet()) share.put(e.getKey(), e.getValue());
				share.put("picture", name.equals("sharepicture"));
				shares.add(share);
				return Reply.text(200, "true");
			}
			case "track": {
				String key = r.get("src") + "/" + r.get("id");
				tracks.put(key, tracks.getOrDefault(key, 0) + 1);
				return Reply.text(200, "true");
			}
			case "band":
				bandHits++;
				return Reply.text(200, String.valueOf(bandHits));
			case "userprofile":
				return userProfile(r, r.get("user_id"));
			case "socialaccount":
			case "twitteraccountbyusername":
				return profilePage(r);
			case "menus":
				return menus(r);
			case "checkinlocations":
				return checkinLocations(r);
			default:
				return name.contains("/") ? page(r) : data(r, name);
			}
		}
	}

	/** A page that the data links to (an extra, a feature, the store): the entry that names this address, as HTML. */
	private Reply page(Request r) throws Exception {
		String address = "{server}/" + r.name;
		File[] files = dataDir.listFiles((dir, file) -> file.endsWith(".plist"));
		for (File file : files == null ? new File[0] : files) {
			NSDictionary entry = entryLinking(PropertyListParser.parse(file), address);
			if (entry == null) continue;
			String title = text(entry, "title").isEmpty() ? text(entry, "name") : text(entry, "title");
			String body = text(entry, "description").isEmpty() ? text(entry, "body") : text(entry, "description");
			return Reply.html("<html><body><h1>" + escape(title) + "</h1><p>" + escape(body) + "</p></body></html>");
		}
		return Reply.text(404, "Not found");
	}

	private static NSDictionary entryLinking(NSObject object, String address) {
		if (object instanceof NSDictionary) {
			for (NSObject value : ((NSDictionary) object).values()) {
				if (value instanceof NSString && address.equalsIgnoreCase(((NSString) value).getContent())) return (NSDictionary) object;
				NSDictionary found = entryLinking(value, address);
				if (found != null) return found;
			}
		} else if (object instanceof NSArray) {
			for (NSObject value : ((NSArray) object).getArray()) {
				NSDictionary found = entryLinking(value, address);
				if (found != null) return found;
			}
		}
		return null;
	}

	//================================================================================
	// DATA
	//================================================================================

	private NSObject load(String name) throws Exception {
		File file = new File(dataDir, name + ".plist");
		if (!file.isFile()) return null;
		return PropertyListParser.parse(file);
	}

	/** The data of an endpoint, narrowed by the query and joined with what was posted. */
	private Reply data(Request r, String name) throws Exception {
		NSObject root = load(name);
		boolean detail = false;
		if (root == null && (name.endsWith("detail") || DETAIL_LISTS.containsKey(name))) {
			String list = DETAIL_LISTS.containsKey(name) ? DETAIL_LISTS.get(name) : name.substring(0, name.length() - "detail".length());
			root = load(list);
			detail = true;
		}
		if (root == null && name.equals("comments")) root = dict("comments", new NSArray(0));
		if (root == null && name.equals("showphotos")) root = dict("photos", new NSArray(0));
		if (root == null && name.equals("toursgoingusers")) root = dict("users", new NSArray(0));
		if (root == null && name.equals("recentactivity")) root = dict("users", new NSArray(0));
		if (root == null && name.equals("messages")) root = dict("messages", new NSArray(0));
		if (root == null) return Reply.text(404, "No data for " + name);
		if (name.endsWith("detail")) detail = true;

		// A detail file may hold one entry per id: {"<id>": {...}, ...}.
		String id = !r.get("id").isEmpty() ? r.get("id") : r.get("guid");
		if (detail && !id.isEmpty() && root instanceof NSDictionary && ((NSDictionary) root).objectForKey(id) instanceof NSDictionary) {
			return plist(((NSDictionary) root).objectForKey(id), BINARY.contains(name), r);
		}
		if (root instanceof NSDictionary && !r.get("filter").isEmpty()) {
			NSObject byFilter = ((NSDictionary) root).objectForKey(r.get("filter"));
			if (byFilter instanceof NSDictionary) root = byFilter;
		}
		NSDictionary parent = mainListParent(root);
		String listKey = parent == null ? null : mainListKey(parent);
		List<NSDictionary> items = parent == null ? new ArrayList<NSDictionary>() : dicts((NSArray) parent.objectForKey(listKey));

		// Joined with what was posted.
		if (name.equals("comments")) items = comments(items, r);
		if (name.equals("showphotos")) items.addAll(photos);
		if (name.equals("toursgoingusers")) items.addAll(goingUsers(r.get("id"), items));
		if (name.equals("topusers")) items = topUsers(items);
		if (name.equals("badges") && !r.get("user_id").isEmpty()) items = earnedBy(items, r.get("user_id"));
		if (name.equals("messages")) items.addAll(0, reversed(messages));
		if (name.equals("recentactivity") && root instanceof NSDictionary) {
			// Posted comments and messages lead the users' activity; the messages of the data follow it.
			NSDictionary activity = (NSDictionary) root;
			List<NSDictionary> users = activity.objectForKey("users") instanceof NSArray ? dicts((NSArray) activity.objectForKey("users")) : new ArrayList<NSDictionary>();
			List<NSDictionary> posts = new ArrayList<NSDictionary>(comments);
			posts.addAll(messages);
			users.addAll(0, updates(posts));
			List<NSDictionary> fromData = allMessages();
			fromData.removeAll(messages);
			users.addAll(updates(fromData));
			activity.put("users", new NSArray(users.toArray(new NSObject[0])));
			if (parent == activity && "users".equals(listKey)) items = users;
		}
		for (NSDictionary item : items) count(item);

		// Narrowed by the query.
		if (detail && !id.isEmpty()) items = byId(items, id);
		for (String field : FIELD_FILTERS) {
			String value = r.get(field);
			if (value.isEmpty() || value.equals("0")) continue;
			// type narrows only items (its type code), controller only categories.
			if (field.equals("type") && !name.startsWith("items")) continue;
			if (field.equals("controller") && !name.equals("categories")) continue;
			List<NSDictionary> kept = new ArrayList<NSDictionary>();
			for (NSDictionary item : items) {
				NSObject own = item.objectForKey(field);
				if (own == null || own.toString().equalsIgnoreCase(value)) kept.add(item);
			}
			items = kept;
		}
		if (!r.get("q").isEmpty()) items = matching(items, r.get("q"));
		if (name.equals("music") && r.get("lock").equals("nolock")) {
			// The player's playlist: the tracks that are not locked.
			List<NSDictionary> open = new ArrayList<NSDictionary>();
			for (NSDictionary item : items) if (!text(item, "hidden").equals("1")) open.add(item);
			items = open;
		}
		if (name.equals("locations") || name.equals("comments")) items = nearestFirst(items, parseDouble(r.get("lat")), parseDouble(r.get("lon")));
		if (name.equals("comments") && root instanceof NSDictionary) {
			// The count over all pages, and the comment that the replies answer.
			((NSDictionary) root).put("total", String.valueOf(items.size()));
			NSDictionary answered = parentComment(r.get("parent_id"), parent == null ? null : (NSArray) parent.objectForKey(listKey));
			if (answered != null) ((NSDictionary) root).put("parent", answered);
		}
		int page = parseInt(r.get("page"), 0);
		if (name.equals("news") && page >= 1 && root instanceof NSDictionary) {
			items = newsPage(items, page, (NSDictionary) root);
		} else if (page >= 1) {
			int size = name.equals("comments") ? COMMENTS_PAGE_SIZE : PAGE_SIZE;
			int from = Math.min(items.size(), (page - 1) * size);
			int more = name.equals("comments") ? 1 : 0;
			items = new ArrayList<NSDictionary>(items.subList(from, Math.min(items.size(), from + size + more)));
		}

		if (parent != null) parent.put(listKey, new NSArray(items.toArray(new NSObject[0])));
		return plist(root, BINARY.contains(name), r);
	}

	/**
	 * A page of news: of each type the items of that page, as the app pages them (tweets 25 a page, the other types 50),
	 * in feed order; the count of each type over all pages goes under "<type>_count".
	 */
	private static List<NSDictionary> newsPage(List<NSDictionary> items, int page, NSDictionary root) {
		Map<String, Integer> seen = new LinkedHashMap<String, Integer>();
		List<NSDictionary> kept = new ArrayList<NSDictionary>();
		for (NSDictionary item : items) {
			String type = text(item, "type").toLowerCase(Locale.US);
			int index = seen.getOrDefault(type, 0), size = type.equals("twitter") ? 25 : 50;
			seen.put(type, index + 1);
			if (index >= (page - 1) * size && index < page * size) kept.add(item);
		}
		for (Map.Entry<String, Integer> count : seen.entrySet()) root.put(count.getKey() + "_count", String.valueOf(count.getValue()));
		return kept;
	}

	/**
	 * The venues near the place posted (Venues posts lat, lon, service_type and the service's token; GET works too):
	 * those of the data with their distance in metres from lat/lon when given, nearest first, at most limit.
	 */
	private Reply checkinLocations(Request r) throws Exception {
		NSObject root = load("checkinlocations");
		if (root == null) return Reply.text(404, "No data for checkinlocations");
		NSDictionary parent = mainListParent(root);
		if (parent == null) return plist(root, false, r);
		String key = mainListKey(parent);
		List<NSDictionary> venues = dicts((NSArray) parent.objectForKey(key));
		double lat = parseDouble(r.get("lat")), lon = parseDouble(r.get("lon"));
		if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
			for (NSDictionary venue : venues) {
				double vLat = parseDouble(text(venue, "lat")), vLon = parseDouble(text(venue, "lon"));
				if (!Double.isNaN(vLat) && !Double.isNaN(vLon)) venue.put("distance", String.valueOf(Math.round(metres(lat, lon, vLat, vLon))));
			}
			venues.sort((a, b) -> Double.compare(distanceOf(a), distanceOf(b)));
		}
		int limit = parseInt(r.get("limit"), 0);
		if (limit > 0 && venues.size() > limit) venues = new ArrayList<NSDictionary>(venues.subList(0, limit));
		parent.put(key, new NSArray(venues.toArray(new NSObject[0])));
		return plist(root, false, r);
	}

	/** Locations (and the fan wall's nearest sort) asked for near lat/lon come nearest first; without both, in the order of the data. */
	private static List<NSDictionary> nearestFirst(List<NSDictionary> items, double lat, double lon) {
		if (Double.isNaN(lat) || Double.isNaN(lon)) return items;
		List<NSDictionary> sorted = new ArrayList<NSDictionary>(items);
		sorted.sort((a, b) -> Double.compare(metresOrMax(a, lat, lon), metresOrMax(b, lat, lon)));
		return sorted;
	}

	private static double metresOrMax(NSDictionary item, double lat, double lon) {
		double iLat = parseDouble(text(item, "lat")), iLon = parseDouble(text(item, "lon"));
		return Double.isNaN(iLat) || Double.isNaN(iLon) ? Double.MAX_VALUE : metres(lat, lon, iLat, iLon);
	}

	private static double distanceOf(NSDictionary venue) {
		double d = parseDouble(text(venue, "distance"));
		return Double.isNaN(d) ? Double.MAX_VALUE : d;
	}

	/** The great-circle distance in metres. */
	private static double metres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Menus: the list of sections, a section's items (action=section) or one item (action=itemDetail). */
	private Reply menus(Request r) throws Exception {
		String action = r.get("action");
		String id = r.get("id");
		if (action.equalsIgnoreCase("section")) {
			NSObject root = load("menussection");
			if (root == null) return Reply.text(404, "No data for menussection");
			NSObject section = root instanceof NSDictionary ? ((NSDictionary) root).objectForKey(id) : null;
			if (section == null) return Reply.text(404, "No menu section " + id);
			return plist(section, false, r);
		}
		if (action.equalsIgnoreCase("itemDetail")) {
			NSObject root = load("menusitemdetail");
			if (root != null) {
				NSDictionary parent = mainListParent(root);
				if (parent != null) {
					String key = mainListKey(parent);
					parent.put(key, new NSArray(byId(dicts((NSArray) parent.objectForKey(key)), id).toArray(new NSObject[0])));
				}
				return plist(root, false, r);
			}
			// Else the item out of the sections.
			NSObject sections = load("menussection");
			if (sections instanceof NSDictionary) {
				for (String key : ((NSDictionary) sections).allKeys()) {
					NSObject section = ((NSDictionary) sections).objectForKey(key);
					NSDictionary parent = mainListParent(section);
					if (parent == null) continue;
					List<NSDictionary> found = byId(dicts((NSArray) parent.objectForKey(mainListKey(parent))), id);
					if (!found.isEmpty()) {
						for (NSDictionary item : found) count(item);
						return plist(dict("item", found.get(0)), false, r);
					}
				}
			}
			return Reply.text(404, "No menu item " + id);
		}
		NSObject root = load("menus");
		if (root == null) return Reply.text(404, "No data for menus");
		return plist(root, false, r);
	}

	/** The dictionary holding the shallowest array of dictionaries (or, failing that, of anything). */
	private static NSDictionary mainListParent(NSObject root) {
		List<NSObject> level = new ArrayList<NSObject>();
		level.add(root);
		NSDictionary fallback = null;
		while (!level.isEmpty()) {
			List<NSObject> next = new ArrayList<NSObject>();
			for (NSObject node : level) {
				if (!(node instanceof NSDictionary)) {
					if (node instanceof NSArray) next.addAll(Arrays.asList(((NSArray) node).getArray()));
					continue;
				}
				NSDictionary dict = (NSDictionary) node;
				for (String key : dict.allKeys()) {
					NSObject value = dict.objectForKey(key);
					if (value instanceof NSArray) {
						NSObject[] array = ((NSArray) value).getArray();
						if (array.length > 0 && array[0] instanceof NSDictionary) return dict;
						if (fallback == null) fallback = dict;
					}
					if (value instanceof NSDictionary) next.add(value);
				}
			}
			level = next;
		}
		return fallback;
	}

	private static String mainListKey(NSDictionary parent) {
		String fallback = null;
		for (String key : parent.allKeys()) {
			NSObject value = parent.objectForKey(key);
			if (value instanceof NSArray) {
				NSObject[] array = ((NSArray) value).getArray();
				if (array.length > 0 && array[0] instanceof NSDictionary) return key;
				if (fallback == null) fallback = key;
			}
		}
		return fallback;
	}

	private static List<NSDictionary> dicts(NSArray array) {
		List<NSDictionary> list = new ArrayList<NSDictionary>();
		if (array == null) return list;
		for (NSObject item : array.getArray()) {
			if (item instanceof NSDictionary) list.add((NSDictionary) item);
		}
		return list;
	}

	private static List<NSDictionary> byId(List<NSDictionary> items, String id) {
		List<NSDictionary> kept = new ArrayList<NSDictionary>();
		for (NSDictionary item : items) {
			if (id.equals(text(item, "id")) || id.equals(text(item, "guid"))) kept.add(item);
		}
		return kept;
	}

	private static List<NSDictionary> matching(List<NSDictionary> items, String query) {
		String q = query.toLowerCase(Locale.US);
		List<NSDictionary> kept = new ArrayList<NSDictionary>();
		for (NSDictionary item : items) {
			for (String key : item.allKeys()) {
				NSObject value = item.objectForKey(key);
				if (value instanceof NSString && value.toString().toLowerCase(Locale.US).contains(q)) {
					kept.add(item);
					break;
				}
			}
		}
		return kept;
	}

	/** Adds what was posted to the counts an item carries: likes, plays, comments, flags. */
	private void count(NSDictionary item) {
		String guid = text(item, "guid");
		String id = text(item, "id");
		int liked = 0, played = 0, commented = 0;
		for (String key : new String[] {guid, id}) {
			if (key.isEmpty()) continue;
			Set<String> who = likes.get(key);
			if (who != null) liked = Math.max(liked, who.size());
			played = Math.max(played, plays.getOrDefault(key, 0));
		}
		for (NSDictionary comment : comments) {
			String itemId = text(comment, "item_id");
			if (!itemId.isEmpty() && (itemId.equals(guid) || itemId.equals(id)) && text(comment, "parent_id").matches("0?")) commented++;
		}
		if (liked > 0 && item.containsKey("likes")) item.put("likes", String.valueOf(parseInt(text(item, "likes"), 0) + liked));
		if (played > 0 && item.containsKey("plays")) item.put("plays", String.valueOf(parseInt(text(item, "plays"), 0) + played));
		if (commented > 0 && item.containsKey("total_comments"))
			item.put("total_comments", String.valueOf(parseInt(text(item, "total_comments"), 0) + commented));
		if (!id.isEmpty() && flags.containsKey(id)) item.put("flagged", String.valueOf(flags.get(id)));
	}

	//================================================================================
	// POSTED CONTENT
	//================================================================================

	private NSDictionary posted(String device) {
		NSDictionary dict = new NSDictionary();
		String id = String.valueOf(nextId++);
		dict.put("id", id);
		dict.put("guid", id);
		dict.put("device_id", device);
		dict.put("user_id", device);
		dict.put("nickname", nickname(device));
		dict.put("profile_image", "{server}/images/avatar/" + (device.isEmpty() ? "guest" : device) + ".png");
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		dict.put("created", now);
		dict.put("u_date", now.substring(0, 10));
		dict.put("timeago", "just now");
		return dict;
	}

	private String nickname(String device) {
		String twitter = twitterUsers.get(device);
		if (twitter != null) return twitter;
		return "Guest " + (device.length() > 4 ? device.substring(0, 4) : device);
	}

	private Reply postComment(Request r, String device) {
		String body = r.get("body");
		if (body.trim().isEmpty() && r.upload == null) return Reply.text(400, "false");
		NSDictionary comment = posted(device);
		comment.put("type", r.get("type").toLowerCase(Locale.US));
		comment.put("item_id", r.get("item_id"));
		comment.put("parent_id", r.get("parent_id").isEmpty() ? "0" : r.get("parent_id"));
		comment.put("body", body);
		comment.put("lat", r.get("lat"));
		comment.put("lon", r.get("lon"));
		comment.put("replies", "0");
		String image = r.upload == null ? "" : "{server}/images/uploads/" + text(comment, "id") + ".jpg";
		comment.put("thumbnail", image);
		comment.put("imgpath", image);
		comments.add(comment);
		return Reply.text(r.upload == null ? 200 : 201, "true");
	}

	/** The comments of the data for the type, item and parent asked for, then those posted, newest first. */
	private List<NSDictionary> comments(List<NSDictionary> fromData, Request r) {
		String type = r.get("type"), item = r.get("item_id"), parent = r.get("parent_id").isEmpty() ? "0" : r.get("parent_id");
		List<NSDictionary> all = new ArrayList<NSDictionary>();
		for (int i = comments.size() - 1; i >= 0; i--) all.add(comments.get(i));
		all.addAll(fromData);
		List<NSDictionary> kept = new ArrayList<NSDictionary>();
		for (NSDictionary c : all) {
			if (!type.isEmpty() && c.containsKey("type") && !type.equalsIgnoreCase(text(c, "type"))) continue;
			if (!item.isEmpty() && c.containsKey("item_id") && !item.equals(text(c, "item_id"))) continue;
			String own = text(c, "parent_id").isEmpty() ? "0" : text(c, "parent_id");
			if (!parent.equals(own)) continue;
			kept.add(withReplies(c));
		}
		return kept;
	}

	/** The comment (of the data or posted here) with the id parentId, or null for none or "0". */
	private NSDictionary parentComment(String parentId, NSArray fromData) {
		if (parentId.isEmpty() || parentId.equals("0")) return null;
		List<NSDictionary> all = new ArrayList<NSDictionary>(comments);
		all.addAll(dicts(fromData));
		for (NSDictionary c : all) {
			if (parentId.equals(text(c, "id"))) return withReplies(c);
		}
		return null;
	}

	/** A copy of the comment with the replies posted here added to its count. */
	private NSDictionary withReplies(NSDictionary comment) {
		NSDictionary c = copy(comment);
		int replies = repliesTo(text(c, "id"));
		if (replies > 0) c.put("replies", String.valueOf(parseInt(text(c, "replies"), 0) + replies));
		return c;
	}

	private Reply postPhoto(Request r, String device) {
		if (r.upload == null || r.upload.length == 0) return Reply.text(400, "false");
		NSDictionary photo = posted(device);
		String id = text(photo, "id");
		photo.put("show_id", r.get("show_id"));
		photo.put("caption", r.get("body"));
		photo.put("body", r.get("body"));
		photo.put("thumbnail", "{server}/images/uploads/" + id + "_thumb.jpg");
		photo.put("fullsize", "{server}/images/uploads/" + id + ".jpg");
		photo.put("size", String.valueOf(r.upload.length));
		photos.add(photo);
		return Reply.text(201, "true");
	}

	private List<NSDictionary> goingUsers(String showId, List<NSDictionary> fromData) {
		List<NSDictionary> users = new ArrayList<NSDictionary>();
		Set<String> listed = new HashSet<String>();
		for (NSDictionary user : fromData) listed.add(text(user, "device_id"));
		for (String device : going.getOrDefault(showId, new LinkedHashSet<String>())) {
			if (listed.contains(device)) continue;
			NSDictionary user = posted(device);
			user.put("show_id", showId);
			users.add(user);
		}
		return users;
	}

	/** The users of the data with one point for each comment they posted here, and those who posted only here. */
	private List<NSDictionary> topUsers(List<NSDictionary> fromData) {
		Map<String, Integer> posts = new LinkedHashMap<String, Integer>();
		for (NSDictionary c : comments) posts.merge(text(c, "device_id"), 1, Integer::sum);
		List<NSDictionary> users = new ArrayList<NSDictionary>(fromData);
		for (NSDictionary user : users) {
			Integer extra = posts.remove(text(user, "device_id"));
			if (extra != null) user.put("total", String.valueOf(parseInt(text(user, "total"), 0) + extra));
		}
		for (Map.Entry<String, Integer> e : posts.entrySet()) {
			NSDictionary user = posted(e.getKey());
			user.put("total", String.valueOf(e.getValue()));
			users.add(user);
		}
		users.sort((a, b) -> parseInt(text(b, "total"), 0) - parseInt(text(a, "total"), 0));
		return users;
	}

	/** The messages of the data, then those posted here. */
	private List<NSDictionary> allMessages() {
		List<NSDictionary> all = new ArrayList<NSDictionary>();
		try {
			NSObject root = load("messages");
			NSDictionary parent = root == null ? null : mainListParent(root);
			if (parent != null) all.addAll(dicts((NSArray) parent.objectForKey(mainListKey(parent))));
		} catch (Exception e) {
			// no messages in the data
		}
		all.addAll(messages);
		return all;
	}

	/** Comments and messages (posted or of the data) as items of the users' recent activity, newest first. */
	private List<NSDictionary> updates(List<NSDictionary> posts) {
		List<NSDictionary> rows = new ArrayList<NSDictionary>();
		List<NSDictionary> all = new ArrayList<NSDictionary>(posts);
		List<NSDictionary> allMessages = allMessages();
		// Posts of the same second are ordered by their ids, which count up.
		all.sort((a, b) -> text(b, "created").equals(text(a, "created")) ? parseInt(text(b, "id"), 0) - parseInt(text(a, "id"), 0)
				: text(b, "created").compareTo(text(a, "created")));
		for (NSDictionary p : all) {
			boolean message = allMessages.contains(p);
			String nick = text(p, "nickname");
			NSDictionary creator = new NSDictionary();
			creator.put("@1x", text(p, "profile_image"));
			creator.put("width", "40");
			creator.put("height", "40");
			creator.put("name", nick);
			creator.put("linkURL", "moro://UserProfileViewController?id=" + text(p, "device_id"));
			// The adapter parses the sizes of a picture given; a comment links to its thread (a reply to the one it answers).
			String thumbnail = text(p, "thumbnail");
			String thread = text(p, "parent_id").matches("0?") ? text(p, "id") : text(p, "parent_id");
			String link = "";
			if (message) {
				link = "moro://MessageRepliesViewController?id=" + thread;
			} else {
				link = "moro://CommentsRepliesViewController?id=" + thread;
				if (!text(p, "item_id").isEmpty()) link += "&item_id=" + text(p, "item_id");
				if (!text(p, "type").isEmpty()) link += "&type_id=" + text(p, "type");
			}
			// The item commented on, looked for in the data of its section (the type is the section's name).
			NSDictionary commented = message || text(p, "item_id").isEmpty() || text(p, "type").isEmpty() ? null : findItem(text(p, "item_id"), text(p, "type"));
			NSDictionary content = new NSDictionary();
			content.put("@1x", thumbnail);
			content.put("width", thumbnail.isEmpty() ? "" : "60");
			content.put("height", thumbnail.isEmpty() ? "" : "60");
			content.put("actionTitle", message ? "Reply" : "Replies");
			content.put("actionUrl", link);
			content.put("attribution", message ? "Message" : "Comment");
			content.put("titleText", message ? text(p, "subject") : commented == null ? text(p, "type") : firstText(commented, "title", "name", "body"));
			content.put("detailText", "");
			content.put("link", link);
			NSDictionary row = new NSDictionary();
			row.put("summary", nick + (!message ? " commented" : thread.equals(text(p, "id")) ? " sent a message" : " replied to a message"));
			row.put("created", text(p, "created"));
			row.put("message", text(p, "body"));
			row.put("@2x", "{server}/images/activity_" + (message ? "message" : "comment") + "_icon.png");
			row.put("width", "20");
			row.put("height", "20");
			row.put("comments_enabled", message ? "0" : "1");
			row.put("comments", message ? "0" : String.valueOf(repliesTo(text(p, "id"))));
			row.put("creator", creator);
			row.put("associatedContent", content);
			rows.add(row);
		}
		return rows;
	}

	private int repliesTo(String id) {
		int n = 0;
		for (NSDictionary c : comments) {
			if (id.equals(text(c, "parent_id"))) n++;
		}
		return n;
	}

	private static List<NSDictionary> reversed(List<NSDictionary> list) {
		List<NSDictionary> copy = new ArrayList<NSDictionary>(list);
		java.util.Collections.reverse(copy);
		return copy;
	}

	private Reply favorites(Request r, String device) throws Exception {
		String action = r.get("action");
		LinkedHashMap<String, NSDictionary> mine = favorites.computeIfAbsent(device, k -> new LinkedHashMap<String, NSDictionary>());
		String guid = !r.get("guid").isEmpty() ? r.get("guid") : r.get("id");
		if (action.equals("add")) {
			if (guid.isEmpty()) return Reply.text(400, "false");
			NSDictionary fav = posted(device);
			fav.put("content_guid", guid);
			fav.put("controller", r.get("controller"));
			fav.put("type", typeOfController(r.get("controller")));
			NSDictionary item = findItem(guid, "");
			fav.put("body", item == null ? guid : firstText(item, "title", "name", "body", "description"));
			fav.put("imgurl", item == null ? "" : firstText(item, "thumbnail", "img", "imgurl", "fullsize"));
			mine.put(guid, fav);
			return Reply.text(200, "true");
		}
		if (action.equals("remove")) {
			// The list removes by the favourite's own id, the item screens by the content's guid.
			boolean removed = mine.remove(guid) != null;
			if (!removed) {
				for (Map.Entry<String, NSDictionary> e : mine.entrySet()) {
					if (guid.equals(text(e.getValue(), "id"))) {
						mine.remove(e.getKey());
						removed = true;
						break;
					}
				}
			}
			return Reply.text(200, removed ? "true" : "false");
		}
		// index: those of the data, then those added here.
		NSObject root = load("favorites");
		if (root == null) root = dict("favorites", new NSArray(0));
		NSDictionary parent = mainListParent(root);
		String key = mainListKey(parent);
		List<NSDictionary> items = dicts((NSArray) parent.objectForKey(key));
		List<NSDictionary> added = new ArrayList<NSDictionary>(mine.values());
		java.util.Collections.reverse(added);
		items.addAll(0, added);
		parent.put(key, new NSArray(items.toArray(new NSObject[0])));
		return plist(root, false, r);
	}

	private Reply like(Request r, String device) throws Exception {
		String guid = r.get("guid");
		Set<String> who = likes.computeIfAbsent(guid, k -> new LinkedHashSet<String>());
		if (r.get("action").equals("add")) {
			if (guid.isEmpty()) return Reply.text(400, "false");
			return Reply.text(200, who.add(device) ? "true" : "false");
		}
		// index: the likes of the data for the item plus those posted here, and whether this device liked it.
		int base = 0;
		NSObject data = load("like");
		if (data instanceof NSDictionary) {
			NSObject counts = ((NSDictionary) data).objectForKey("likes");
			if (counts instanceof NSDictionary && ((NSDictionary) counts).objectForKey(guid) != null)
				base = parseInt(((NSDictionary) counts).objectForKey(guid).toString(), 0);
		}
		NSDictionary answer = new NSDictionary();
		answer.put("likes", String.valueOf(base + who.size()));
		answer.put("liked", who.contains(device) ? "1" : "0");
		return plist(answer, true, r);
	}

	private Reply submitEmail(Request r, String email) throws Exception {
		NSDictionary answer = new NSDictionary();
		boolean valid = email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
		boolean added = valid && emails.add(email.toLowerCase(Locale.US));
		answer.put("status", new NSNumber(added));
		answer.put("message", added ? "" : valid ? "This address is already on the list." : "Please enter a valid email address.");
		return plist(answer, false, r);
	}

	/** The member with the id: their record in the data, or one made for a member known only here; with their points. */
	private Reply userProfile(Request r, String userId) throws Exception {
		NSObject root = load("userprofile");
		NSDictionary parent = root == null ? null : mainListParent(root);
		List<NSDictionary> users = parent == null ? new ArrayList<NSDictionary>() : dicts((NSArray) parent.objectForKey(mainListKey(parent)));
		NSDictionary user = null;
		for (NSDictionary u : topUsers(users)) {
			if (userId.equals(text(u, "device_id"))) user = u;
		}
		if (user == null) {
			user = posted(userId);
			user.put("total", "0");
		}
		return plist(dict("users", new NSArray(user)), false, r);
	}

	/** The badges whose earners (their friends list) include the member. */
	private static List<NSDictionary> earnedBy(List<NSDictionary> badges, String userId) {
		List<NSDictionary> kept = new ArrayList<NSDictionary>();
		for (NSDictionary badge : badges) {
			NSObject earners = badge.objectForKey("friends");
			for (NSDictionary earner : earners instanceof NSArray ? dicts((NSArray) earners) : new ArrayList<NSDictionary>()) {
				if (userId.equals(text(earner, "device_id"))) {
					kept.add(badge);
					break;
				}
			}
		}
		return kept;
	}

	/** Whether twitteraccounts.plist lists the username with the password. */
	private boolean twitterAccount(String username, String password) throws Exception {
		NSObject root = load("twitteraccounts");
		NSDictionary parent = root == null ? null : mainListParent(root);
		if (parent == null || username.isEmpty()) return false;
		for (NSDictionary account : dicts((NSArray) parent.objectForKey(mainListKey(parent)))) {
			if (username.equalsIgnoreCase(text(account, "username")) && password.equals(text(account, "password"))) return true;
		}
		return false;
	}

	/** A small page about a user: from the top users of the data and what they posted here. */
	private Reply profilePage(Request r) throws Exception {
		String userId = r.get("user_id"), username = r.get("username");
		String nickname = !username.isEmpty() ? username : "";
		String image = "";
		String total = "0";
		NSObject root = load("topusers");
		List<NSObject> stack = new ArrayList<NSObject>();
		if (root != null) stack.add(root);
		while (!stack.isEmpty()) {
			NSObject node = stack.remove(0);
			if (node instanceof NSArray) stack.addAll(Arrays.asList(((NSArray) node).getArray()));
			if (!(node instanceof NSDictionary)) continue;
			NSDictionary dict = (NSDictionary) node;
			if ((!userId.isEmpty() && userId.equals(text(dict, "device_id"))) || (!username.isEmpty() && username.equalsIgnoreCase(text(dict, "nickname")))) {
				nickname = text(dict, "nickname");
				image = text(dict, "profile_image");
				total = text(dict, "total");
				break;
			}
			for (String key : dict.allKeys()) stack.add(dict.objectForKey(key));
		}
		if (nickname.isEmpty()) nickname = twitterUsers.containsKey(userId) ? twitterUsers.get(userId) : nickname(userId);
		StringBuilder html = new StringBuilder("<html><body><h2>").append(escape(nickname)).append("</h2>");
		image = image.replace("{server}", "http://" + (r.host == null ? "127.0.0.1:" + getPort() : r.host));
		if (!image.isEmpty()) html.append("<img src=\"").append(escape(image)).append("\"/>");
		html.append("<p>Points: ").append(escape(total)).append("</p><ul>");
		for (NSDictionary c : comments) {
			if ((!userId.isEmpty() && userId.equals(text(c, "device_id"))) || (!username.isEmpty() && username.equals(text(c, "nickname"))))
				html.append("<li>").append(escape(text(c, "body"))).append("</li>");
		}
		return Reply.html(html.append("</ul></body></html>").toString());
	}

	/** The entry with the guid or id in the data files whose names start with filePrefix ("" for all). */
	private NSDictionary findItem(String guid, String filePrefix) {
		File[] files = dataDir.listFiles((dir, n) -> n.endsWith(".plist") && n.startsWith(filePrefix));
		if (files == null) return null;
		for (File file : files) {
			try {
				List<NSObject> stack = new ArrayList<NSObject>();
				stack.add(PropertyListParser.parse(file));
				while (!stack.isEmpty()) {
					NSObject node = stack.remove(0);
					if (node instanceof NSArray) stack.addAll(Arrays.asList(((NSArray) node).getArray()));
					if (!(node instanceof NSDictionary)) continue;
					NSDictionary dict = (NSDictionary) node;
					if (guid.equals(text(dict, "guid")) || guid.equals(text(dict, "id"))) return dict;
					for (String key : dict.allKeys()) stack.add(dict.objectForKey(key));
				}
			} catch (Exception e) {
				// a file that does not parse has nothing to offer
			}
		}
		return null;
	}

	private static String typeOfController(String controller) {
		String c = controller.toLowerCase(Locale.US);
		if (c.startsWith("news") || c.startsWith("twitter")) return "news";
		if (c.startsWith("music")) return "music";
		if (c.startsWith("disc")) return "albums";
		if (c.startsWith("video")) return "videos";
		if (c.startsWith("tour") || c.startsWith("shows")) return "shows";
		if (c.startsWith("photo")) return "photos";
		if (c.startsWith("fanwall")) return "fanwall";
		return "items";
	}

	//================================================================================
	// SIGN-IN STAND-IN
	//================================================================================

	/** Issues a token for the service and redirects to an address ending with access_token=<token>. */
	private Reply issueToken(Request r, String service) {
		// Hands out a fresh random token at once, with no page where the user signs in and no
		// account or password checked; a real sign-in service issues a token only after the user
		// has signed in and allowed the app.
		if (!SIGN_IN_SERVICES.contains(service)) return Reply.text(400, "Unknown service " + service);
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder();
		for (byte b : bytes) token.append(String.format("%02x", b));
		tokens.put(token.toString(), service);
		Reply reply = Reply.text(302, "");
		String host = r.host == null ? "127.0.0.1:" + getPort() : r.host;
		try {
			reply.location = "http://" + host + "/signin/done?service=" + URLEncoder.encode(service, "UTF-8")
					+ "&expires_in=86400&access_token=" + token;
		} catch (Exception e) {
			reply.location = "http://" + host + "/signin/done?access_token=" + token;
		}
		return reply;
	}

	private Reply verify(String service, String token) {
		// A token is accepted here until it is signed out, and the 86400 seconds of expires_in
		// sent with it are never checked; a real sign-in service stops accepting an access token
		// once its stated lifetime has passed.
		if (!service.equals(tokens.get(token))) return Reply.text(401, "");
		return Reply.text(200, "true");
	}

	private Reply signOut(String token) {
		if (token.isEmpty() || tokens.remove(token) == null) return Reply.text(401, "false");
		return Reply.text(200, "true");
	}

	//================================================================================
	// VERSION CHECK
	//================================================================================

	/** "downloadUrl,latestVersion,packageName" of the app asked for, from launcherinfo.plist (keyed by app id). */
	private Reply versionInfo(Request r) throws Exception {
		NSObject root = load("launcherinfo");
		String appId = r.get("app_id");
		NSObject app = root instanceof NSDictionary ? ((NSDictionary) root).objectForKey(appId) : null;
		if (!(app instanceof NSDictionary)) return Reply.text(404, "No app " + appId);
		NSDictionary dict = (NSDictionary) app;
		String server = "http://" + (r.host == null ? "127.0.0.1:" + getPort() : r.host);
		return Reply.text(200, text(dict, "downloadUrl").replace("{server}", server) + "," + text(dict, "latestVersion") + "," + text(dict, "packageName"));
	}

	//================================================================================
	// IMAGES
	//================================================================================

	private static boolean isImage(String path) {
		String p = path.toLowerCase(Locale.US);
		return p.startsWith("/images/") || p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif");
	}

	/** A solid PNG in a colour made from the path, width x height from the query (64 x 64 when not given). */
	private static Reply placeholder(Request r) throws IOException {
		int width = parseInt(r.get("width"), 64), height = parseInt(r.get("height"), 64);
		// A size segment such as /images/600-400/jpg/name.jpg gives the size.
		for (String segment : r.path.split("/")) {
			if (segment.matches("\\d+-\\d+")) {
				width = parseInt(segment.substring(0, segment.indexOf('-')), width);
				height = parseInt(segment.substring(segment.indexOf('-') + 1), height);
			}
		}
		width = Math.max(1, Math.min(1024, width));
		height = Math.max(1, Math.min(1024, height));
		int hash = r.path.hashCode();
		int red = 64 + ((hash >> 16) & 0x7f), green = 64 + ((hash >> 8) & 0x7f), blue = 64 + (hash & 0x7f);
		Reply reply = new Reply();
		reply.type = "image/png";
		reply.body = png(width, height, red, green, blue);
		return reply;
	}

	static byte[] png(int width, int height, int red, int green, int blue) throws IOException {
		byte[] raw = new byte[height * (1 + width * 3)];
		for (int y = 0, i = 0; y < height; y++) {
			raw[i++] = 0; // no filter
			for (int x = 0; x < width; x++) {
				raw[i++] = (byte) red;
				raw[i++] = (byte) green;
				raw[i++] = (byte) blue;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished()) compressed.write(buffer, 0, deflater.deflate(buffer));
		deflater.end();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		writeInt(header, width);
		writeInt(header, height);
		header.write(new byte[] {8, 2, 0, 0, 0}); // 8 bits, RGB
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", compressed.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		writeInt(out, data.length);
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		out.write(typeBytes);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int value) {
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}

	//================================================================================
	// AUDIO
	//================================================================================

	/**
	 * The audio of a track (/audio/<id>.mp3): an MP3 of silent frames as long as the track's duration ("m:ss") in the
	 * music data, which a player can open, play and seek.
	 */
	private Reply audio(String file) throws IOException {
		String id = file.endsWith(".mp3") ? file.substring(0, file.length() - 4) : file;
		NSDictionary track = findItem(id, "music");
		if (track == null) return Reply.text(404, "No track " + id);
		int seconds = 0;
		for (String part : text(track, "duration").split(":")) seconds = seconds * 60 + parseInt(part, 0);
		Reply reply = new Reply();
		reply.type = "audio/mpeg";
		reply.body = silentMp3(Math.max(1, seconds));
		return reply;
	}

	/** MPEG-1 Layer III frames, 32 kbit/s, 44.1 kHz, mono, of silence (zero side information and data), for seconds. */
	static byte[] silentMp3(int seconds) {
		int frames = (int) Math.ceil(seconds * 44100.0 / 1152);
		double frameBytes = 144.0 * 32000 / 44100;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < frames; i++) {
			// A frame is 104 bytes, or 105 with the padding bit, so that the stream keeps its 32 kbit/s.
			int length = (int) ((i + 1) * frameBytes) - (int) (i * frameBytes);
			byte[] frame = new byte[length];
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) 0xFB; // MPEG-1, Layer III, no CRC
			frame[2] = (byte) (0x10 | (length > 104 ? 0x02 : 0)); // 32 kbit/s, 44.1 kHz, padding
			frame[3] = (byte) 0xC4; // mono, original
			out.write(frame, 0, length);
		}
		return out.toByteArray();
	}

	//================================================================================
	// HELPERS
	//================================================================================

	/** The plist as XML or binary, with "{server}" in its strings replaced by this server's address. */
	private Reply plist(NSObject root, boolean binary, Request r) throws IOException {
		root = withServer(root, "http://" + (r.host == null ? "127.0.0.1:" + getPort() : r.host));
		Reply reply = new Reply();
		if (binary) {
			reply.type = "application/octet-stream";
			reply.body = BinaryPropertyListWriter.writeToArray(root);
		} else {
			reply.type = "application/xml; charset=utf-8";
			reply.body = root.toXMLPropertyList().getBytes(StandardCharsets.UTF_8);
		}
		return reply;
	}

	private static NSObject withServer(NSObject node, String server) {
		if (node instanceof NSString) {
			String text = node.toString();
			return text.contains("{server}") ? new NSString(text.replace("{server}", server)) : node;
		}
		if (node instanceof NSArray) {
			NSObject[] items = ((NSArray) node).getArray();
			NSObject[] copy = new NSObject[items.length];
			for (int i = 0; i < items.length; i++) copy[i] = withServer(items[i], server);
			return new NSArray(copy);
		}
		if (node instanceof NSDictionary) {
			NSDictionary dict = new NSDictionary();
			for (String key : ((NSDictionary) node).allKeys()) dict.put(key, withServer(((NSDictionary) node).objectForKey(key), server));
			return dict;
		}
		return node;
	}

	private static NSDictionary copy(NSDictionary source) {
		NSDictionary dict = new NSDictionary();
		for (String key : source.allKeys()) dict.put(key, source.objectForKey(key));
		return dict;
	}

	private static NSDictionary dict(String key, NSObject value) {
		NSDictionary dict = new NSDictionary();
		dict.put(key, value);
		return dict;
	}

	private static String text(NSDictionary dict, String key) {
		NSObject value = dict.objectForKey(key);
		return value == null ? "" : value.toString();
	}

	private static String firstText(NSDictionary dict, String... keys) {
		for (String key : keys) {
			if (!text(dict, key).isEmpty()) return text(dict, key);
		}
		return "";
	}

	private static int parseInt(String value, int fallback) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	private static double parseDouble(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
