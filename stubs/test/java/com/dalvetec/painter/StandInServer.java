/*
 * Every request reaches one handler, which picks a route by the Host header and path, reads or
 * writes files under the root folder, and answers with JSON, plain text or stored bytes; an
 * unknown route or a missing file gets an empty 404. The port and the root are kept in system
 * properties, so every install() after the first only points the proxies again, and clear() and
 * revokePenupTokens() work on the same folder.
 */
package com.dalvetec.painter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

/**
 * Stands in for the app maker's servers, which cannot be reached here: the community brushes
 * (www.paintapp.example: listBrushes, fetch_brush, download_brush, upload_brush), the showcase
 * (www.showcase.example: getshowcase, getshowcase_design, upload_artwork), the community palettes
 * (www.palettes.example: listPalettes, upload_palette), the patterns (www.gallery.example:
 * listPatterns, upload_pattern), the brush packs (www.brushhost.example: a file host whose
 * brushes/list.php lists the packs put on it), the account (www.studio-host.example: register,
 * login) and the voucher check (www.studio.example: it always refuses).
 * Also the image-search API (pixabay.com: api/ and the images it lists).
 *
 * One HTTP server on 127.0.0.1 answers for all of them by each request's Host. The app keeps its
 * URLs: install() points the JVM's http and https proxies at the server and maps https to plain
 * http on the same host and path. Everything it answers comes from the files it keeps in a temp
 * folder: an account is a file written on register, an upload is a folder holding the file and
 * its name and poster, and each list is read from those folders.
 *
 * It also stands in for the PENUP server (apis.penup.com): the sign-in that gives an access token
 * to the PENUP app's login service, and the API (v0/) of the PENUP account signed in on the
 * device, keeping the collections added and the artworks posted with their files.
 */
public class StandInServer {

	private static final String PORT = "standin.server.port";
	private static final String ROOT = "standin.server.root";

	private final File root;

	private StandInServer(File root) {
		this.root = root;
	}

	/**
	 * Starts the server once per JVM (Robolectric's sandboxes share it through system properties),
	 * points the proxies at it and maps https to http; returns the folder it keeps its files in.
	 */
	public static synchronized File install() throws IOException {
		if(System.getProperty(PORT) == null) {
			File root = Files.createTempDirectory("standin-server").toFile();
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			final StandInServer handler = new StandInServer(root);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					handler.handle(exchange);
				}
			});
			server.start();
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
				@Override
				public URLStreamHandler createURLStreamHandler(String protocol) {
					return "https".equals(protocol) ? new PlainHttp() : null;
				}
			});
			System.setProperty(ROOT, root.getPath());
			System.setProperty(PORT, String.valueOf(server.getAddress().getPort()));
		}
		for(String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", System.getProperty(PORT));
		}
		return new File(System.getProperty(ROOT));
	}

	/** Forgets every account and upload: the servers as on a fresh start. */
	public static void clear() throws IOException {
		File root = install();
		File[] kept = root.listFiles();
		if(kept != null) for(File f : kept) delete(f);
	}

	/** Revokes every PENUP access token given so far, as the server does when it expires them early. */
	public static void revokePenupTokens() throws IOException {
		delete(new File(new File(install(), "penup"), "tokens"));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if(children != null) for(File f : children) delete(f);
		file.delete();
	}

	/** https as plain http to the same host and path, which the proxy then carries to the server. */
	private static class PlainHttp extends URLStreamHandler {
		@Override
		protected URLConnection openConnection(URL url) throws IOException {
			return new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			if(host == null) host = "";
			host = host.replaceFirst(":\\d+$", "");
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
			byte[] body = read(exchange.getRequestBody());
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			if(host.equals("apis.penup.com")) {
				penup(exchange, path, query, contentType, body);
				return;
			}
			switch(host + path) {
				case "www.paintapp.example/users/listBrushes.php":
					list(exchange, "brushes", false);
					return;
				case "www.paintapp.example/users/fetch_brush.php":
					send(exchange, entry(uploaded("brushes", query.get("loc")), "preview"), "image/png");
					return;
				case "www.paintapp.example/users/download_brush.php":
					send(exchange, bytes(uploaded("brushes", query.get("loc"))), "application/octet-stream");
					return;
				case "www.paintapp.example/users/upload_brush.php":
					upload(exchange, "brushes", "brush", contentType, body);
					return;
				case "www.showcase.example/users/getshowcase.php":
					list(exchange, "artwork", true);
					return;
				case "www.showcase.example/users/getshowcase_design.php":
					// the design app's showcase: this app posts nothing to it
					list(exchange, "design", true);
					return;
				case "www.showcase.example/users/upload_artwork.php":
					upload(exchange, "artwork", "image", contentType, body);
					return;
				case "www.gallery.example/users/listPatterns.php":
					list(exchange, "patterns", true);
					return;
				case "www.gallery.example/users/upload_pattern.php":
					upload(exchange, "patterns", "pattern", contentType, body);
					return;
				case "www.palettes.example/users/listPalettes.php":
					list(exchange, "palettes", false);
					return;
				case "www.palettes.example/users/upload_palette.php":
					upload(exchange, "palettes", "palette", contentType, body);
					return;
				case "www.studio-host.example/users/register.php":
					register(exchange, form(new String(body, "UTF-8")));
					return;
				case "www.studio-host.example/users/login.php":
					login(exchange, form(new String(body, "UTF-8")));
					return;
				case "www.studio.example/users/voucher_check.php":
					// a voucher is never good here
					send(exchange, "0".getBytes("UTF-8"), "text/plain");
					return;
				case "www.brushhost.example/painter/resources/brushes/list.php":
					send(exchange, packs().toString().getBytes("UTF-8"), "application/json");
					return;
			}
			if(host.equals("www.brushhost.example") && path.startsWith("/painter/resources/")) {
				host(exchange, path.substring("/painter/resources/".length()), query, body);
				return;
			}
			if(host.equals("pixabay.com")) {
				imageSearch(exchange, path, query);
				return;
			}
			// the showcase's and the gallery's images: /users/<kind>/<id>/<file>
			String[] parts = path.split("/");
			if(parts.length == 5 && parts[1].equals("users")) {
				String kind = host.equals("www.showcase.example") ? "artwork" : host.equals("www.gallery.example") ? "patterns" : null;
				if(kind != null && kind.equals(parts[2])) {
					File file = uploaded(kind, parts[3]);
					send(exchange, file != null && file.getName().equals(parts[4]) ? bytes(file) : null, "application/octet-stream");
					return;
				}
			}
			send(exchange, null, null);
		} catch(JSONException e) {
			throw new IOException(e);
		} finally {
			exchange.close();
		}
	}

	// -------------------------------------------------------------------------------------------
	// PENUP: penup/tokens/<token>.json with the client's id, scopes and expiry;
	// penup/collection/<id>/item.json with id and name; penup/artwork/<id>/ holding the posted
	// file and item.json with id, title, description, tagName (the #words), collectionId,
	// isDownloadable and file. Every answer is {"code","message"} with a result (and a list's
	// cursor); code 0 is success, and an error carries its code and message.
	// -------------------------------------------------------------------------------------------

	private void penup(HttpExchange exchange, String path, Map<String, String> query, String contentType, byte[] body) throws IOException {
		File penup = new File(root, "penup");
		String method = exchange.getRequestMethod();
		try {
			if(path.equals("/login")) {
				penupSignIn(exchange, penup, query);
			} else if(!penupToken(penup, query.get("access_token"))) {
				penupAnswer(exchange, 401, 3001, "The access token is invalid.", null, null);
			} else if(method.equals("GET") && path.equals("/v0/me/collection")) {
				penupList(exchange, new File(penup, "collection"), query);
			} else if(method.equals("GET") && path.equals("/v0/me/artwork")) {
				penupList(exchange, new File(penup, "artwork"), query);
			} else if(method.equals("POST") && path.equals("/v0/collection")) {
				penupAddCollection(exchange, penup, new JSONObject(new String(body, "UTF-8")).optString("collectionName").trim());
			} else if(method.equals("POST") && path.equals("/v0/artwork")) {
				penupPost(exchange, penup, contentType, body);
			} else {
				penupAnswer(exchange, 404, 4040, "The resource is not found.", null, null);
			}
		} catch(JSONException | NumberFormatException e) {
			penupAnswer(exchange, 400, 4000, "The request is invalid.", null, null);
		}
	}

	/** A token for the client: a redirect to redirect_uri with it and its lifetime in the fragment. */
	private void penupSignIn(HttpExchange exchange, File penup, Map<String, String> query) throws IOException, JSONException {
		String client = query.get("client_id");
		String redirect = query.get("redirect_uri");
		if(client == null || redirect == null) {
			penupAnswer(exchange, 400, 4000, "The request is invalid.", null, null);
			return;
		}
		String token = new BigInteger(128, new SecureRandom()).toString(16);
		long expiresIn = 3600;
		JSONObject grant = new JSONObject().put("client_id", client).put("scope", query.get("scope"))
				.put("expires", System.currentTimeMillis() + expiresIn * 1000);
		write(new File(new File(penup, "tokens"), token + ".json"), grant.toString().getBytes("UTF-8"));
		// an account holds a collection from the start: the SDK's post dialog picks its first one
		if(count(new File(penup, "collection")) == 0) penupCollection(penup, "My collection");
		exchange.getResponseHeaders().set("Location", redirect + "#access_token=" + token + "&expires_in=" + expiresIn);
		exchange.sendResponseHeaders(302, -1);
	}

	private boolean penupToken(File penup, String token) throws IOException, JSONException {
		if(token == null || !token.matches("[0-9a-f]+")) return false;
		byte[] grant = bytes(new File(new File(penup, "tokens"), token + ".json"));
		return grant != null && new JSONObject(new String(grant, "UTF-8")).getLong("expires") > System.currentTimeMillis();
	}

	/** The items of folder oldest first, limit of them after the id the cursor after names. */
	private void penupList(HttpExchange exchange, File folder, Map<String, String> query) throws IOException, JSONException {
		int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 20;
		int id = query.containsKey("after") ? Integer.parseInt(query.get("after")) : 0;
		JSONArray page = new JSONArray();
		while(id < count(folder) && page.length() < limit) {
			JSONObject item = new JSONObject(new String(bytes(new File(new File(folder, String.valueOf(++id)), "item.json")), "UTF-8"));
			item.remove("file");
			page.put(item);
		}
		penupAnswer(exchange, 200, 0, "OK", page, id < count(folder) ? String.valueOf(id) : null);
	}

	private void penupAddCollection(HttpExchange exchange, File penup, String name) throws IOException, JSONException {
		if(name.isEmpty()) {
			penupAnswer(exchange, 400, 4000, "The collection name is empty.", null, null);
			return;
		}
		penupAnswer(exchange, 200, 0, "OK", penupCollection(penup, name), null);
	}

	private JSONObject penupCollection(File penup, String name) throws IOException, JSONException {
		File item = penupItem(new File(penup, "collection"));
		JSONObject collection = new JSONObject().put("id", item.getName()).put("name", name);
		write(new File(item, "item.json"), collection.toString().getBytes("UTF-8"));
		return collection;
	}

	/** A multipart post: the part file (the image) and the part json with the artwork's fields. */
	private void penupPost(HttpExchange exchange, File penup, String contentType, byte[] body) throws IOException, JSONException {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		multipart(contentType, body, parts, new HashMap<String, String>());
		// the SDK writes the file part's name as `filename ="…"`
		Matcher named = Pattern.compile("name=\"file\"; ?filename ?=\"([^\"/\\\\]+)\"").matcher(new String(body, "ISO-8859-1"));
		String json = text(parts.get("json"));
		JSONObject fields = new JSONObject(json == null ? "" : json);
		String collectionId = fields.optString("collectionId");
		if(!parts.containsKey("file") || !named.find() || named.group(1).equals("item.json") || named.group(1).matches("\\.*")) {
			penupAnswer(exchange, 400, 4000, "The artwork has no file.", null, null);
			return;
		}
		if(!collectionId.matches("\\d+") || !new File(new File(new File(penup, "collection"), collectionId), "item.json").isFile()) {
			penupAnswer(exchange, 400, 4000, "The collection is not found.", null, null);
			return;
		}
		File item = penupItem(new File(penup, "artwork"));
		write(new File(item, named.group(1)), parts.get("file"));
		JSONObject artwork = new JSONObject().put("id", item.getName()).put("title", fields.optString("title"))
				.put("description", fields.optString("description")).put("tagName", fields.optString("tagName"))
				.put("collectionId", collectionId).put("isDownloadable", fields.optBoolean("isDownloadable"))
				.put("file", named.group(1));
		write(new File(item, "item.json"), artwork.toString().getBytes("UTF-8"));
		artwork.remove("file");
		penupAnswer(exchange, 200, 0, "OK", artwork, null);
	}

	/** A new item's folder in folder, numbered after the last. */
	private synchronized File penupItem(File folder) {
		File item = new File(folder, String.valueOf(count(folder) + 1));
		item.mkdirs();
		return item;
	}

	private static void penupAnswer(HttpExchange exchange, int status, int code, String message, Object result, String cursor) throws IOException {
		try {
			JSONObject answer = new JSONObject().put("code", code).put("message", message);
			if(result != null) answer.put("result", result);
			if(cursor != null) answer.put("cursor", cursor);
			send(exchange, answer.toString().getBytes("UTF-8"), "application/json", status);
		} catch(JSONException e) {
			throw new IOException(e);
		}
	}

	// -------------------------------------------------------------------------------------------
	// accounts: accounts/<hex of the email>.json with name, email, password, uid, created_at
	// -------------------------------------------------------------------------------------------

	private synchronized void register(HttpExchange exchange, Map<String, String> form) throws IOException, JSONException {
		String email = form.get("email");
		File file = account(email);
		JSONObject reply = new JSONObject();
		if(email == null || form.get("password") == null || file.exists()) {
			reply.put("success", 0);
			reply.put("error", 1);
		} else {
			int number = count(new File(root, "accounts")) + 1;
			JSONObject user = new JSONObject();
			user.put("name", form.containsKey("name") ? form.get("name") : "");
			user.put("email", email);
			user.put("password", form.get("password"));
			// AccountInfo.getDirectory splits the part before the dot into two-character folders
			user.put("uid", String.format("%08x", number) + "." + number);
			user.put("created_at", String.valueOf(System.currentTimeMillis() / 1000));
			write(file, user.toString().getBytes("UTF-8"));
			reply.put("success", 1);
			reply.put("user", publicUser(user));
		}
		send(exchange, reply.toString().getBytes("UTF-8"), "application/json");
	}

	private void login(HttpExchange exchange, Map<String, String> form) throws IOException, JSONException {
		JSONObject user = signedIn(form.get("email"), form.get("password"));
		JSONObject reply = new JSONObject();
		if(user == null) {
			reply.put("success", 0);
			reply.put("error", 1);
		} else {
			reply.put("success", 1);
			reply.put("user", publicUser(user));
		}
		send(exchange, reply.toString().getBytes("UTF-8"), "application/json");
	}

	private JSONObject publicUser(JSONObject user) throws JSONException {
		JSONObject shown = new JSONObject(user.toString());
		shown.remove("password");
		return shown;
	}

	/** The account with this email and password, or null. */
	private JSONObject signedIn(String email, String password) throws IOException, JSONException {
		if(email == null || password == null) return null;
		byte[] stored = bytes(account(email));
		if(stored == null) return null;
		JSONObject user = new JSONObject(new String(stored, "UTF-8"));
		return password.equals(user.getString("password")) ? user : null;
	}

	private File account(String email) throws UnsupportedEncodingException {
		StringBuilder hex = new StringBuilder();
		for(byte b : (email == null ? "" : email.toLowerCase()).getBytes("UTF-8")) hex.append(String.format("%02x", b));
		return new File(new File(root, "accounts"), hex + ".json");
	}

	// -------------------------------------------------------------------------------------------
	// uploads: <kind>/<id>/ holding the file as sent and item.json with id, name, source (the
	// poster's name) and file
	// -------------------------------------------------------------------------------------------

	private void upload(HttpExchange exchange, String kind, String field, String contentType, byte[] body) throws IOException, JSONException {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		Map<String, String> names = new HashMap<String, String>();
		multipart(contentType, body, parts, names);
		JSONObject user = signedIn(text(parts.get("email")), text(parts.get("password")));
		String fileName = names.get(field);
		if(user == null || fileName == null || fileName.contains("/") || fileName.contains("\\") || fileName.matches("\\.*") || fileName.equals("item.json")) {
			send(exchange, user == null ? null : new byte[0], "text/plain", user == null ? 403 : 400);
			return;
		}
		File item;
		synchronized(this) {
			File folder = new File(root, kind);
			item = new File(folder, String.valueOf(count(folder) + 1));
			item.mkdirs();
		}
		write(new File(item, fileName), parts.get(field));
		JSONObject meta = new JSONObject();
		meta.put("id", item.getName());
		meta.put("name", parts.containsKey("name") ? text(parts.get("name")) : fileName);
		meta.put("source", user.getString("name"));
		meta.put("file", fileName);
		write(new File(item, "item.json"), meta.toString().getBytes("UTF-8"));
		send(exchange, "1".getBytes("UTF-8"), "text/plain");
	}

	/** The uploaded file of kind with id, or null. */
	private File uploaded(String kind, String id) throws IOException, JSONException {
		if(id == null || !id.matches("\\d+")) return null;
		byte[] meta = bytes(new File(new File(new File(root, kind), id), "item.json"));
		if(meta == null) return null;
		return new File(new File(new File(root, kind), id), new JSONObject(new String(meta, "UTF-8")).getString("file"));
	}

	/**
	 * {"responseData":{"results":[...]}} of the uploads of kind, oldest first: images with tbUrl,
	 * url and source, brushes with the url their loc is, palettes with their colours.
	 */
	private void list(HttpExchange exchange, String kind, boolean images) throws IOException, JSONException {
		JSONArray results = new JSONArray();
		File folder = new File(root, kind);
		for(int id = 1; id <= count(folder); id++) {
			byte[] meta = bytes(new File(new File(folder, String.valueOf(id)), "item.json"));
			if(meta == null) continue;
			JSONObject item = new JSONObject(new String(meta, "UTF-8"));
			JSONObject result = new JSONObject();
			result.put("id", item.getString("id"));
			result.put("name", item.getString("name"));
			result.put("source", item.getString("source"));
			if(images) {
				String host = kind.equals("patterns") ? "www.gallery.example" : "www.showcase.example";
				String url = "https://" + host + "/users/" + kind + "/" + id + "/" + item.getString("file");
				result.put("url", url);
				result.put("tbUrl", url);
				result.put("loves", new JSONArray());
			} else if(kind.equals("brushes")) {
				result.put("url", item.getString("id"));
			} else {
				// a palette file as the app saves it: {"name":…,"colors":[…]}; any other file is not listed
				byte[] palette = bytes(new File(new File(folder, String.valueOf(id)), item.getString("file")));
				try {
					result.put("colors", new JSONObject(new String(palette, "UTF-8")).getJSONArray("colors"));
				} catch(JSONException e) {
					continue;
				}
			}
			results.put(result);
		}
		JSONObject reply = new JSONObject();
		reply.put("responseData", new JSONObject().put("results", results));
		send(exchange, reply.toString().getBytes("UTF-8"), "application/json");
	}

	// -------------------------------------------------------------------------------------------
	// the brush host: files put under hosted/ and served as they are; brushes/<pack>/<name>.prbr
	// make the packs its list shows
	// -------------------------------------------------------------------------------------------

	private void host(HttpExchange exchange, String path, Map<String, String> query, byte[] body) throws IOException {
		File hosted = new File(root, "hosted");
		File file = new File(hosted, path);
		if(Arrays.asList(path.split("/")).contains("..")) {
			send(exchange, null, null);
		} else if(exchange.getRequestMethod().equals("PUT")) {
			write(file, body);
			send(exchange, new byte[0], "text/plain");
		} else if(query.containsKey("entry")) {
			send(exchange, entry(file, query.get("entry")), "image/png");
		} else {
			send(exchange, bytes(file), "application/octet-stream");
		}
	}

	/** [{"name":pack,"pack":[{"name","thumb","loc"}]}], paths given relative as "../…". */
	private JSONArray packs() throws JSONException {
		JSONArray packs = new JSONArray();
		File[] folders = new File(new File(root, "hosted"), "brushes").listFiles();
		if(folders == null) return packs;
		Arrays.sort(folders);
		for(File folder : folders) {
			File[] files = folder.listFiles();
			if(files == null) continue;
			Arrays.sort(files);
			JSONArray pack = new JSONArray();
			for(File f : files) {
				if(!f.getName().endsWith(".prbr")) continue;
				String loc = "../brushes/" + folder.getName() + "/" + f.getName();
				pack.put(new JSONObject().put("name", f.getName()).put("thumb", loc + "?entry=preview").put("loc", loc));
			}
			packs.put(new JSONObject().put("name", folder.getName()).put("pack", pack));
		}
		return packs;
	}

	// -------------------------------------------------------------------------------------------
	// the image search: search/<id>.json holds an image's words (tags, type, category, colors,
	// editors_choice, likes), its size and colour; search/<id>.png is the image (and search/<id>.svg
	// a vector's drawing). They are written when first asked for from image-search.json, on the
	// class path beside this class. api/ lists a page of those that match the query and its
	// filters, the orientation read from each image's size; get/<file> serves the images.
	// -------------------------------------------------------------------------------------------

	private void imageSearch(HttpExchange exchange, String path, Map<String, String> query) throws IOException, JSONException {
		File folder = new File(root, "search");
		synchronized(this) {
			if(!folder.isDirectory()) keepImages(folder);
		}
		if(path.startsWith("/get/") && path.substring(5).matches("\\d+\\.(png|svg)")) {
			send(exchange, bytes(new File(folder, path.substring(5))), path.endsWith(".png") ? "image/png" : "image/svg+xml");
			return;
		}
		if(!path.equals("/api/")) {
			send(exchange, null, null);
			return;
		}
		// The key parameter is never read, so a request without a key still gets hits here, while
		// Pixabay's API answers such a request with a 400 error.
		List<String> words = new ArrayList<String>();
		for(String w : query.containsKey("q") ? query.get("q").toLowerCase().split("[\\s+,]+") : new String[0]) if(!w.isEmpty()) words.add(w);
		List<JSONObject> found = new ArrayList<JSONObject>();
		File[] files = folder.listFiles();
		for(File f : files == null ? new File[0] : files) {
			if(!f.getName().endsWith(".json")) continue;
			JSONObject image = new JSONObject(new String(bytes(f), "UTF-8"));
			int width = image.getInt("width"), height = image.getInt("height");
			String orientation = width > height ? "horizontal" : height > width ? "vertical" : "square";
			List<String> known = Arrays.asList((image.getString("tags") + " " + image.getString("colors")).toLowerCase().split("[\\s,]+"));
			// safesearch is not asked: every image kept here suits all ages
			if(known.containsAll(words)
					&& matches(query.get("image_type"), image.getString("type"))
					&& matches(query.get("orientation"), orientation)
					&& (!query.containsKey("category") || query.get("category").equals(image.getString("category")))
					&& (!"true".equals(query.get("editors_choice")) || image.getBoolean("editors_choice"))) {
				found.add(image);
			}
		}
		// popular: the most liked first; newest: the last added (the highest id) first
		final String order = "newest".equals(query.get("order")) ? "id" : "likes";
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Integer.compare(b.optInt(order), a.optInt(order));
			}
		});
		// Any per_page of up to six digits is taken here, where Pixabay accepts only 3 to 200. A
		// page past the last match gives an empty hits list here instead of Pixabay's out-of-range
		// error.
		int perPage = number(query.get("per_page"), 20), page = number(query.get("page"), 1);
		JSONArray hits = new JSONArray();
		for(int i = (page - 1) * perPage; i >= 0 && i < found.size() && i < page * perPage; i++) {
			JSONObject image = found.get(i);
			String url = "https://pixabay.com/get/" + image.getInt("id");
			JSONObject hit = new JSONObject();
			hit.put("id", image.getInt("id"));
			hit.put("type", image.getString("type"));
			hit.put("tags", image.getString("tags"));
			hit.put("likes", image.getInt("likes"));
			// Every size reports the kept image's full width and height, unlike Pixabay, which
			// scales its preview to at most 150 pixels and its webformat to at most 640 pixels on
			// the longer side.
			for(String size : new String[] { "preview", "webformat", "image" }) {
				hit.put(size + "Width", image.getInt("width"));
				hit.put(size + "Height", image.getInt("height"));
			}
			// one size of each image is kept: every URL names it
			for(String key : new String[] { "previewURL", "webformatURL", "largeImageURL", "fullHDURL", "imageURL" }) hit.put(key, url + ".png");
			// Pixabay gives fullHDURL, imageURL and vectorURL only to accounts with full API
			// access, but every hit here carries the first two, and every vector also gets
			// vectorURL.
			if(image.getString("type").equals("vector")) hit.put("vectorURL", url + ".svg");
			hits.put(hit);
		}
		JSONObject reply = new JSONObject();
		reply.put("total", found.size());
		// totalHits always equals total here, while Pixabay caps totalHits at the number of hits
		// its API will page through, which is 500 by default.
		reply.put("totalHits", found.size());
		reply.put("hits", hits);
		send(exchange, reply.toString().getBytes("UTF-8"), "application/json");
	}

	/** A filter's value: absent or all takes any. */
	private static boolean matches(String wanted, String value) {
		return wanted == null || wanted.equals("all") || wanted.equals(value);
	}

	private static int number(String text, int otherwise) {
		return text != null && text.matches("\\d{1,6}") ? Integer.parseInt(text) : otherwise;
	}

	/** Writes each image of image-search.json: its words, and the image in its colour and size. */
	private static void keepImages(File folder) throws IOException, JSONException {
		JSONArray images = new JSONArray(new String(read(StandInServer.class.getResourceAsStream("image-search.json")), "UTF-8"));
		for(int i = 0; i < images.length(); i++) {
			JSONObject image = images.getJSONObject(i);
			int id = image.getInt("id"), width = image.getInt("width"), height = image.getInt("height");
			String rgb = image.getString("rgb");
			write(new File(folder, id + ".json"), image.toString().getBytes("UTF-8"));
			BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			for(int y = 0; y < height; y++) for(int x = 0; x < width; x++) picture.setRGB(x, y, Integer.parseInt(rgb, 16));
			ImageIO.write(picture, "png", new File(folder, id + ".png"));
			if(image.getString("type").equals("vector")) {
				String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + width + "\" height=\"" + height + "\"><rect width=\"100%\" height=\"100%\" fill=\"#" + rgb + "\"/></svg>";
				write(new File(folder, id + ".svg"), svg.getBytes("UTF-8"));
			}
		}
	}

	// -------------------------------------------------------------------------------------------

	/** The number of items kept in folder (their names run 1..n). */
	private static int count(File folder) {
		String[] names = folder.list();
		return names == null ? 0 : names.length;
	}

	/** One entry of a zip (a .prbr), or null. */
	private static byte[] entry(File zip, String name) throws IOException {
		if(zip == null || !zip.isFile()) return null;
		try(ZipFile file = new ZipFile(zip)) {
			ZipEntry entry = file.getEntry(name);
			return entry == null ? null : read(file.getInputStream(entry));
		} catch(java.util.zip.ZipException e) {
			return null;
		}
	}

	/**
	 * Splits a multipart/form-data body into its parts by field name; names gets the file name
	 * of each part sent as a file.
	 */
	private static void multipart(String contentType, byte[] body, Map<String, byte[]> parts, Map<String, String> names) throws IOException {
		if(contentType == null || !contentType.contains("boundary=")) return;
		byte[] delimiter = ("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim()).getBytes("UTF-8");
		// the first delimiter has no line break before it
		int at = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
		while(at >= 0) {
			int start = at + (at == 0 ? delimiter.length - 2 : delimiter.length);
			if(start + 2 > body.length || body[start] == '-') break;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes("UTF-8"), start);
			int next = indexOf(body, delimiter, headersEnd);
			if(headersEnd < 0 || next < 0) break;
			String headers = new String(body, start, headersEnd - start, "UTF-8");
			String name = attribute(headers, "name");
			if(name != null) {
				parts.put(name, Arrays.copyOfRange(body, headersEnd + 4, next));
				String file = attribute(headers, "filename");
				if(file != null) names.put(name, file);
			}
			at = next;
		}
	}

	private static String attribute(String headers, String key) {
		int at = headers.indexOf(" " + key + "=\"");
		if(at < 0) at = headers.indexOf(";" + key + "=\"");
		if(at < 0) return null;
		int start = at + key.length() + 3;
		int end = headers.indexOf('"', start);
		return end < 0 ? null : headers.substring(start, end);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		if(from < 0) return -1;
		outer:
		for(int i = from; i <= data.length - pattern.length; i++) {
			for(int j = 0; j < pattern.length; j++) if(data[i + j] != pattern[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** name=value pairs joined by &, each URL-decoded. */
	private static Map<String, String> form(String text) throws UnsupportedEncodingException {
		Map<String, String> form = new HashMap<String, String>();
		if(text == null || text.isEmpty()) return form;
		for(String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if(eq < 0) continue;
			form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	private static String text(byte[] bytes) throws UnsupportedEncodingException {
		return bytes == null ? null : new String(bytes, "UTF-8");
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for(int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	private static byte[] bytes(File file) throws IOException {
		return file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}

	private static void write(File file, byte[] bytes) throws IOException {
		file.getParentFile().mkdirs();
		try(OutputStream out = new FileOutputStream(file)) {
			out.write(bytes == null ? new byte[0] : bytes);
		}
	}

	private static void send(HttpExchange exchange, byte[] body, String type) throws IOException {
		send(exchange, body, type, body == null ? 404 : 200);
	}

	private static void send(HttpExchange exchange, byte[] body, String type, int status) throws IOException {
		if(body == null) body = new byte[0];
		if(type != null) exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if(body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
