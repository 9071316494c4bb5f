/*
 * Stand-in for the ad page server (http://ads.example/wallpaper), which can't be had here: a small
 * local HTTP server that the JVM's standard proxy settings (http.proxyHost, http.proxyPort) are
 * pointed at, so the app's own URLs reach it. It serves the page, wallpaper.html beside this file
 * unless the run sets another, and the icon that the page names, icon.png beside this file.
 */
package adpage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AdPage {

	private static final Path DIR = Paths.get("stubs", "adpage");

	private final HttpServer server;

	/** The HTML served at /wallpaper; null makes the page fail with HTTP 500. */
	public volatile String page;

	public AdPage() throws IOException {
		page = new String(Files.readAllBytes(DIR.resolve("wallpaper.html")), StandardCharsets.UTF_8);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String html = page;
		byte[] body;
		int status = 200;
		if (path.equals("/wallpaper") && html != null) {
			body = html.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		} else if (path.equals("/icon.png")) {
			// Served as a plain byte stream: the JVM would turn an image/* reply into an
			// ImageProducer, where Android hands the app an InputStream.
			body = Files.readAllBytes(DIR.resolve("icon.png"));
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		} else {
			status = path.equals("/wallpaper") ? 500 : 404;
			body = new byte[0];
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
