// Stand-in for the directory server that the app loads its groups and calls from. It serves the
// groups of a data file that a person edits, with the time that file last changed as last_update.
// The app's URLs stay as they are: the JVM's http.proxyHost and http.proxyPort point them here.
package directory;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DirectoryServer {

	/** The data file shipped with the stand-in: a JSON array of groups, each with its calls. */
	public static final File DATA = new File("stubs/directory/groups.json");

	/**
	 * Starts the server on 127.0.0.1 at the given port (0 takes a free one). Every request gets
	 * {"last_update": ..., "data": the file's groups}.
	 */
	public static HttpServer start(int port, final File data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String lastUpdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(data.lastModified()));
			byte[] body = ("{\"last_update\": \"" + lastUpdate + "\", \"data\": "
					+ new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8) + "}").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	/** Points the JVM's HTTP proxy at a started server, so the app's URLs reach it. */
	public static void useProxy(HttpServer server) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}
}
