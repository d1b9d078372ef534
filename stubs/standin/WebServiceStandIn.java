/*
 * Stand-in for the app's web service, which can't be had here: a JDK HttpsServer on 127.0.0.1,
 * with a certificate for api.example that keytool makes at the first start. The app keeps its URL;
 * useAsProxy() points the JVM's HTTPS proxy at a tunnel to this server and has the JVM trust that
 * certificate. The server sees POST /webservices/mobile.asmx/<Method> and answers in the ASMX form
 * {"d":<value>}.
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
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class WebServiceStandIn {

	private static final String SECRET_KEY = "YOUR_SECRET_KEY";
	private static final String HOST = "api.example";
	private static final char[] STORE_PASSWORD = "standin".toCharArray();
	/** Made once and shared by every stand-in started in this JVM. */
	private static KeyStore keys;

	private final HttpsServer server;
	private final ServerSocket tunnel;
	private final SSLContext clientContext;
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
		try {
			if (keys == null) {
				keys = createKeyStore();
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, STORE_PASSWORD);
			SSLContext serverContext = SSLContext.getInstance("TLS");
			serverContext.init(keyManagers.getKeyManagers(), null, null);
			KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
			trusted.load(null, null);
			trusted.setCertificateEntry(HOST, keys.getCertificate(HOST));
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagers.init(trusted);
			clientContext = SSLContext.getInstance("TLS");
			clientContext.init(null, trustManagers.getTrustManagers(), null);
			server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		server.createContext("/webservices/mobile.asmx/", this::call);
		server.createContext("/download/", this::download);
		server.start();
		tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread acceptor = new Thread(this::acceptTunnels);
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Sends the JVM's HTTPS requests through the tunnel here and trusts this server's certificate. */
	public void useAsProxy() {
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
	}

	public void stop() {
		server.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
		}
	}

	/** A new key pair and self-signed certificate for HOST, made by the JDK's keytool. */
	private static KeyStore createKeyStore() throws IOException, GeneralSecurityException {
		File file = File.createTempFile("standin", ".p12");
		file.delete();
		try {
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", new String(STORE_PASSWORD),
					"-alias", HOST, "-keyalg", "RSA", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-validity", "2")
					.redirectErrorStream(true).start();
			String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed: " + output);
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(file)) {
				keys.load(in, STORE_PASSWORD);
			}
			return keys;
		} catch (InterruptedException e) {
			throw new IOException(e);
		} finally {
			file.delete();
		}
	}

	/** Answers each proxy CONNECT with a byte pipe to the HTTPS server. */
	private void acceptTunnels() {
		while (true) {
			Socket client;
			try {
				client = tunnel.accept();
			} catch (IOException e) {
				return;
			}
			Thread thread = new Thread(() -> connect(client));
			thread.setDaemon(true);
			thread.start();
		}
	}

	private void connect(Socket client) {
		try (Socket target = new Socket("127.0.0.1", server.getAddress().getPort())) {
			InputStream in = client.getInputStream();
			// The CONNECT request ends with an empty line.
			for (int matched = 0; matched < 4;) {
				int c = in.read();
				if (c == -1) {
					return;
				}
				matched = c == "\r\n\r\n".charAt(matched) ? matched + 1 : c == '\r' ? 1 : 0;
			}
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			Thread back = new Thread(() -> pipe(target, client));
			back.setDaemon(true);
			back.start();
			pipe(client, target);
		} catch (IOException e) {
		} finally {
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}

	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
		}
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
						: "https://" + exchange.getRequestHeaders().getFirst("Host") + "/download/" + epubFile.getName());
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
