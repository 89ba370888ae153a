// Stand-in for the directory server that the app loads its groups and calls from. It serves the
// groups of a data file that a person edits, with the time that file last changed as last_update,
// over HTTPS with a certificate made for the app's host names on first use (by the JDK's keytool).
// The app's URLs stay as they are: the JVM's https.proxyHost and https.proxyPort point them at a
// tunnel to this server, and the JVM trusts that certificate.
package directory;

import com.sun.net.httpserver.HttpServer;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class DirectoryServer {

	/** The data file shipped with the stand-in: a JSON array of groups, each with its calls. */
	public static final File DATA = new File("stubs/directory/groups.json");

	/** The host names of the app's URLs, which the certificate is made for. */
	private static final String HOSTS = "dns:www.company.example,dns:www.app.example";

	private static final char[] PASSWORD = "directory".toCharArray();

	private static SSLContext tls;

	/** The tunnel's listening socket, and the port of the server it leads to. */
	private static ServerSocket tunnel;
	private static volatile int target;

	/**
	 * Starts the server on 127.0.0.1 at the given port (0 takes a free one). Every request gets
	 * {"last_update": ..., "data": the file's groups}.
	 */
	public static HttpServer start(int port, final File data) throws IOException {
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls()));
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

	/**
	 * Points the JVM's HTTPS proxy at a tunnel (opened once) that leads to a started server, so the
	 * app's URLs reach it, and has the JVM trust the server's certificate.
	 */
	public static synchronized void useProxy(HttpServer server) throws IOException {
		target = server.getAddress().getPort();
		if (tunnel == null) {
			tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			daemon(() -> {
				while (true) {
					try {
						Socket client = tunnel.accept();
						daemon(() -> connect(client));
					} catch (IOException e) {
						return;
					}
				}
			});
		}
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
	}

	/** Answers a client's CONNECT request, then passes the bytes both ways to the server. */
	private static void connect(Socket client) {
		try (Socket in = client; Socket out = new Socket("127.0.0.1", target)) {
			// the request and its headers end with an empty line
			InputStream request = in.getInputStream();
			for (int b, ends = 0; ends < 4 && (b = request.read()) != -1;) {
				ends = (b == '\r' || b == '\n') ? ends + 1 : 0;
			}
			in.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			Thread up = daemon(() -> pass(in, out));
			pass(out, in);
			up.join();
		} catch (IOException | InterruptedException e) {
			// the client gets no answer, as from a server that can't be reached
		}
	}

	private static Thread daemon(Runnable work) {
		Thread thread = new Thread(work, "directory tunnel");
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	private static void pass(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// the other side has closed
		}
	}

	/** A TLS context holding a self-signed certificate for the app's hosts, which it also trusts. */
	private static synchronized SSLContext tls() throws IOException {
		if (tls == null) {
			try {
				File store = File.createTempFile("directory", ".p12");
				store.delete();
				Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
						"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD),
						"-alias", "directory", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=www.company.example",
						"-ext", "SAN=" + HOSTS).inheritIO().start();
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool failed");
				}
				KeyStore keys = KeyStore.getInstance("PKCS12");
				try (FileInputStream file = new FileInputStream(store)) {
					keys.load(file, PASSWORD);
				}
				store.delete();
				KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				keyManagers.init(keys, PASSWORD);
				TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				trustManagers.init(keys);
				tls = SSLContext.getInstance("TLS");
				tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			} catch (GeneralSecurityException | InterruptedException e) {
				throw new IOException(e);
			}
		}
		return tls;
	}
}
