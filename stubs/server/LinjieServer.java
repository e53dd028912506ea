/*
 * Replacement for the app's back end: its three SOAP web services Service.asmx, Activity.asmx and
 * RongYun.asmx, plus the image folders it reads from, served over HTTP by the JDK's
 * com.sun.net.httpserver. All data is kept in memory (Store) and every answer is computed from
 * what the app sent before. The app's placeholder hosts reach it through the JVM proxy setting
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so only the request path is looked at.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class LinjieServer {

	/** One SOAP method: reads the request, returns a leaf (String), a struct (Row) or a DataSet (Table). */
	interface Call {
		Object run(Soap.Req r, Store s);
	}

	private static final Map<String, Call> CALLS = new HashMap<String, Call>();
	static {
		Accounts.register(CALLS);
		Notes.register(CALLS);
		Groups.register(CALLS);
	}

	/** Folders the app loads images from; every stored file is reachable under each of them. */
	private static final String[] FOLDERS = { "/UploadImg/", "/LinjieQImg/", "/NoteImg/", "/CircleImg/", "/AlbumImg/",
			"/UploadGroupsImg/" };

	private static volatile Store store = new Store();
	private static HttpServer server;
	private static final String KEY = "linjie.server.running";

	private LinjieServer() {
	}

	/** Starts the server on port (0 = any free port) and returns the port it listens on; a second call returns the running one's port. */
	public static synchronized int start(int port) throws IOException {
		// a copy of this class in another Robolectric sandbox (another class loader) may have taken the port over
		if (server != null && System.getProperties().get(KEY) != server) server = null;
		if (server == null) {
			Object other = System.getProperties().get(KEY);
			if (other instanceof HttpServer) ((HttpServer) other).stop(0); // that copy hands the port over
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.createContext("/", LinjieServer::handle);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "linjie-server");
				t.setDaemon(true);
				return t;
			}));
			s.start();
			server = s;
			System.getProperties().put(KEY, s);
		}
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			System.getProperties().remove(KEY, server);
			server.stop(0);
			server = null;
		}
	}

	/** Forgets all data (users, notes, groups, files...). */
	public static void reset() {
		store = new Store();
	}

	/** The data the back end now holds (read it, don't change it while calls run). */
	public static Store store() {
		return store;
	}

	/** The last SMS code made by SendPhone for this phone (as sent, or by its last 11 digits); null when none. */
	public static String lastCode(String phone) {
		Store s = store;
		synchronized (s) {
			String c = s.codes.get(phone);
			if (c != null) return c;
			String k = Store.phoneKey(phone);
			for (Map.Entry<String, String> e : s.codes.entrySet())
				if (Store.phoneKey(e.getKey()).equals(k)) c = e.getValue();
			return c;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("linjie.server.port", "18080"));
		System.out.println("linjie back end on port " + start(port));
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String svc = path.substring(path.lastIndexOf('/') + 1);
			String ns = svc.equals("Service.asmx") ? "http://tempuri.org/" : svc.equals("Activity.asmx") ? "http://Activity.org/"
					: svc.equals("RongYun.asmx") ? "http://RongYun.org/" : null;
			if ("POST".equals(ex.getRequestMethod()) && ns != null) {
				Soap.Req r = Soap.request(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				String m = r.method;
				if (m.isEmpty()) {
					String a = String.valueOf(ex.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "").trim();
					m = a.substring(a.lastIndexOf('/') + 1);
				}
				String xml = Soap.response(m, ns, call(m, r));
				send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
			} else if ("GET".equals(ex.getRequestMethod())) {
				byte[] b = file(path);
				if (b == null) send(ex, 404, "text/plain", new byte[0]);
				else send(ex, 200, imageType(b), b);
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		} finally {
			ex.close();
		}
	}

	/** Runs method m; a business error is an answer text, an unknown method an empty Result. */
	static Object call(String m, Soap.Req r) {
		Call c = CALLS.get(m);
		if (c == null) return "";
		Store s = store;
		try {
			synchronized (s) {
				return c.run(r, s);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static byte[] file(String path) {
		Store s = store;
		for (String f : FOLDERS) {
			if (!path.startsWith(f)) continue;
			String name = path.substring(f.length());
			synchronized (s) {
				byte[] b = s.files.get(name);
				// LinjieQImg/Min<name> is the thumbnail; the full picture stands in when none was sent
				if (b == null && name.startsWith("Min")) b = s.files.get(name.substring(3));
				return b;
			}
		}
		return null;
	}

	static String imageType(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') return "image/png";
		if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
		if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream o = ex.getResponseBody();
			o.write(body);
			o.close();
		}
	}
}
