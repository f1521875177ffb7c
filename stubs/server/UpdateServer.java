package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the update script (outside code), at /script/update.php. For ?appversion=V it
 * answers 2, a message and a link when V is below its minimum version; 1, a message and a link
 * when V is below its latest; else 0. With phone and text it prints the invitation and answers 0.
 * Other paths answer 404.
 *
 * Usage: java server.UpdateServer PORT MINIMUM LATEST
 */
public final class UpdateServer {
	private final HttpServer server;

	public UpdateServer(int port, String minimum, String latest, PrintStream log) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/script/update.php", exchange -> {
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
			}
			String version = query.getOrDefault("appversion", "0");
			int type = query.containsKey("phone") ? 0 : compare(version, minimum) < 0 ? 2 : compare(version, latest) < 0 ? 1 : 0;
			if (query.containsKey("phone"))
				log.println("INVITE phone=" + query.get("phone") + " text=" + query.get("text"));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(type);
			if (type != 0) {
				out.writeUTF(type == 2 ? "Version " + minimum + " is required." : "Version " + latest + " is out.");
				out.writeUTF("http://localhost:" + getPort() + "/download/" + latest);
			}
			exchange.sendResponseHeaders(200, bytes.size());
			bytes.writeTo(exchange.getResponseBody());
			exchange.close();
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Compares dotted versions part by part as numbers. */
	private static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
			if (d != 0)
				return d;
		}
		return 0;
	}

	public static void main(String[] args) throws IOException {
		UpdateServer update = new UpdateServer(Integer.parseInt(args[0]), args[1], args[2], System.out);
		System.out.println("update stand-in at http://localhost:" + update.getPort() + "/script/update.php?appversion=0");
	}
}
