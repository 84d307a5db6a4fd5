/*
 * Stand-in for the app's own server (https://api.example/app/), which can't be had here. It runs
 * in-process on a free loopback port, as a proxy that tunnels to its HTTPS server; runs and tests
 * reach it through the JVM's https.proxyHost/https.proxyPort, so the app's URLs stay as written,
 * and trust the certificate for api.example that it makes with the JDK's keytool when it first
 * starts (getSocketFactory). It serves what the app calls, from a campaign file (one a line:
 * id|product name|image path|prizes in stock|chances each customer starts with) and a version
 * file (versionCode|apk url), and prints a line for each request it handles.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class AppServer {
	private static class Campaign {
		String name;
		String image;
		int prizes;
		int chances;
	}

	/** Each request handled, as printed: method, path and form values. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/** The latest start-up report for each androidID. */
	public final Map<String, Map<String, String>> reports = new HashMap<String, Map<String, String>>();

	private final Map<String, Campaign> campaigns = new HashMap<String, Campaign>();
	private final Map<String, Integer> chancesLeft = new HashMap<String, Integer>();
	private final Set<String> shared = new HashSet<String>();
	private final File folder;
	private final String version;
	private static final char[] PASSWORD = "appserver".toCharArray();
	private static SSLContext tls;
	private final HttpsServer http;
	private final ServerSocket proxy;
	private int lastWinId;

	public AppServer(File campaignFile, File versionFile) throws Exception {
		for (String line : Files.readAllLines(campaignFile.toPath(), StandardCharsets.UTF_8)) {
			String[] fields = line.split("\\|");
			if (line.startsWith("#") || fields.length < 5) {
				continue;
			}
			Campaign campaign = new Campaign();
			campaign.name = fields[1];
			campaign.image = fields[2];
			campaign.prizes = Integer.parseInt(fields[3].trim());
			campaign.chances = Integer.parseInt(fields[4].trim());
			campaigns.put(fields[0].trim(), campaign);
		}
		folder = campaignFile.getAbsoluteFile().getParentFile();
		version = new String(Files.readAllBytes(versionFile.toPath()), StandardCharsets.UTF_8).trim();
		http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.setHttpsConfigurator(new HttpsConfigurator(tls()));
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(),
						StandardCharsets.UTF_8));
				String request = exchange.getRequestMethod() + " " + path + " " + form;
				System.out.println("[server] " + request);
				requests.add(request);
				byte[] answer = answer(path, form);
				if (answer == null) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					exchange.getResponseHeaders().set("Content-Type",
							path.startsWith("/app/WebApi/") ? "text/plain; charset=UTF-8" : "image/png");
					exchange.sendResponseHeaders(200, answer.length);
					OutputStream body = exchange.getResponseBody();
					body.write(answer);
					body.close();
				}
				exchange.close();
			}
		});
		http.start();
		proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread("appserver proxy") {
			@Override
			public void run() {
				try {
					while (true) {
						Socket client = proxy.accept();
						try {
							tunnel(client);
						} catch (IOException e) {
							client.close();
						}
					}
				} catch (IOException e) {
					// stopped
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	/** The proxy's port. */
	public int getPort() {
		return proxy.getLocalPort();
	}

	/** Sockets for clients that trust this server's certificate. */
	public static SSLSocketFactory getSocketFactory() throws Exception {
		return tls().getSocketFactory();
	}

	public void stop() throws IOException {
		proxy.close();
		http.stop(0);
	}

	/** A key and certificate for api.example, made once a run. */
	private static synchronized SSLContext tls() throws Exception {
		if (tls == null) {
			File keys = new File(Files.createTempDirectory("appserver").toFile(), "keys.p12");
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
					"-genkeypair", "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass",
					new String(PASSWORD), "-alias", "api.example", "-keyalg", "RSA", "-dname",
					"CN=api.example", "-ext", "SAN=dns:api.example", "-validity", "2").inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keys)) {
				store.load(in, PASSWORD);
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(store, PASSWORD);
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory
					.getDefaultAlgorithm());
			trustManagers.init(store);
			tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		}
		return tls;
	}

	/** Answers a CONNECT request and joins the client to the HTTPS server. */
	private void tunnel(Socket client) throws IOException {
		InputStream in = client.getInputStream();
		StringBuilder head = new StringBuilder();
		while (head.indexOf("\r\n\r\n") < 0) {
			int next = in.read();
			if (next < 0) {
				client.close();
				return;
			}
			head.append((char) next);
		}
		Socket server = new Socket(InetAddress.getLoopbackAddress(), http.getAddress().getPort());
		client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
				.getBytes(StandardCharsets.US_ASCII));
		pipe(client, server);
		pipe(server, client);
	}

	private static void pipe(final Socket from, final Socket to) {
		Thread thread = new Thread("appserver tunnel") {
			@Override
			public void run() {
				try {
					from.getInputStream().transferTo(to.getOutputStream());
				} catch (IOException e) {
					// closed
				}
				try {
					from.close();
					to.close();
				} catch (IOException e) {
					// closed
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	private synchronized byte[] answer(String path, Map<String, String> form) throws IOException {
		String key = form.get("campaignId") + "|" + form.get("customerId");
		Campaign campaign = campaigns.get(form.get("campaignId"));
		if (path.equals("/app/WebApi/DoShake") && campaign != null) {
			int left = chances(key, campaign);
			int winId = 0;
			if (left > 0) {
				left--;
				if (campaign.prizes > 0) {
					campaign.prizes--;
					winId = ++lastWinId;
				}
				chancesLeft.put(key, left);
			}
			return text(winId + "~" + (winId > 0 ? "success" : "failure") + "|" + left + "|"
					+ campaign.name + "|" + campaign.image + "|" + campaign.prizes + "|"
					+ (shared.contains(key) ? "True" : "False"));
		}
		if (path.equals("/app/WebApi/DoShareCampaign") && campaign != null) {
			if (shared.add(key)) {
				chancesLeft.put(key, chances(key, campaign) + 1);
			}
			return text(String.valueOf(chances(key, campaign)));
		}
		if (path.equals("/app/WebApi/CheckOrUpdateAndroidInfo")) {
			reports.put(form.get("androidID"), form);
			return text("True");
		}
		if (path.equals("/app/WebApi/GetAndroidVersion")) {
			return text(version);
		}
		for (Campaign each : campaigns.values()) {
			File image = new File(folder, each.image);
			if (path.equals("/app/" + each.image) && image.isFile()) {
				return Files.readAllBytes(image.toPath());
			}
		}
		return null;
	}

	private int chances(String key, Campaign campaign) {
		Integer left = chancesLeft.get(key);
		return left == null ? campaign.chances : left;
	}

	private static byte[] text(String value) {
		return value.getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new TreeMap<String, String>();
		for (String pair : body.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
						URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return form;
	}
}
