/*
 * Stand-in for the app's web service, which can't be had here: a JDK HttpServer on 127.0.0.1.
 * The app keeps its own URL; useAsProxy() points the JVM's HTTP proxy at this server, which then
 * sees POST /webservices/mobile.asmx/<Method> and answers in the ASMX form {"d":<value>}.
 * A call must be signed as the app signs it (SHA-1 of key, timestamp and the values in key order).
 * GetNews answers the items of the news file; CheckVersion the version and epub file it was
 * started with, which it serves at /download/<name>; LoginNHG and CheckRightsNHG always answer
 * false (sign-in and licence are refused); SetPushToken keeps the token for the device id.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class WebServiceStandIn {

	private static final String SECRET_KEY = "YOUR_SECRET_KEY";

	private final HttpServer server;
	private final File newsFile;
	private final int version;
	private final File epubFile;
	private final Map<String, String> pushTokens = new ConcurrentHashMap<String, String>();
	private final Map<String, Map<String, Object>> calls = new ConcurrentHashMap<String, Map<String, Object>>();

	/** Starts on a free port; epubFile may be null when no newer book is offered. */
	public WebServiceStandIn(File newsFile, int version, File epubFile) throws IOException {
		this.newsFile = newsFile;
		this.version = version;
		this.epubFile = epubFile;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/webservices/mobile.asmx/", this::call);
		server.createContext("/download/", this::download);
		server.start();
	}

	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	public String getPushToken(String deviceId) {
		return pushTokens.get(deviceId);
	}

	/** The parameters of the last signed call of this method, or null. */
	public Map<String, Object> getLastCall(String method) {
		return calls.get(method);
	}

	private void call(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = path.substring(path.lastIndexOf('/') + 1);
		Map<String, Object> params = new Gson().fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
				new TypeToken<Map<String, Object>>() {}.getType());
		if (params == null || !signed(params)) {
			send(exchange, 403, "text/plain", "not signed".getBytes(StandardCharsets.UTF_8));
			return;
		}
		calls.put(method, params);
		String value;
		switch (method) {
			case "GetNews":
				value = new String(Files.readAllBytes(newsFile.toPath()), StandardCharsets.UTF_8);
				break;
			case "CheckVersion":
				JsonObject answer = new JsonObject();
				answer.addProperty("Version", version);
				answer.addProperty("DownloadLink", epubFile == null ? ""
						: "http://" + exchange.getRequestHeaders().getFirst("Host") + "/download/" + epubFile.getName());
				value = answer.toString();
				break;
			case "LoginNHG":
			case "CheckRightsNHG":
				value = "false";
				break;
			case "SetPushToken":
				pushTokens.put(String.valueOf(params.get("deviceId")), String.valueOf(params.get("pushToken")));
				value = "true";
				break;
			default:
				send(exchange, 404, "text/plain", "no such method".getBytes(StandardCharsets.UTF_8));
				return;
		}
		send(exchange, 200, "application/json; charset=utf-8", ("{\"d\":" + value + "}").getBytes(StandardCharsets.UTF_8));
	}

	private boolean signed(Map<String, Object> params) {
		TreeMap<String, Object> sorted = new TreeMap<String, Object>(params);
		Object hash = sorted.remove("hash");
		Object timestamp = sorted.remove("timestamp");
		StringBuilder text = new StringBuilder(SECRET_KEY).append(timestamp);
		for (Object value : sorted.values()) {
			text.append(value);
		}
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			return new BigInteger(1, md.digest(text.toString().getBytes(StandardCharsets.UTF_8))).toString(16).equals(hash);
		} catch (NoSuchAlgorithmException e) {
			return false;
		}
	}

	private void download(HttpExchange exchange) throws IOException {
		if (epubFile != null && exchange.getRequestURI().getPath().equals("/download/" + epubFile.getName())) {
			send(exchange, 200, "application/epub+zip", Files.readAllBytes(epubFile.toPath()));
		} else {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
