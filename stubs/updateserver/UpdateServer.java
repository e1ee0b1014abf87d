// Stand-in for the game's update server (not rebuilt): on 127.0.0.1 it answers the request to the config's
// downURL ("/") with {"downurl": its own address} and serves the files of one version (filesign.dz,
// filelist.dz, config.cfg and the game's files) from a folder.
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class UpdateServer {
	public static final int PORT = 8765;

	private final HttpServer server;

	public UpdateServer(final File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				File file = new File(folder, path).getCanonicalFile();
				byte[] body = null;
				if (path.equals("/")) {
					body = ("{\"downurl\":\"http://127.0.0.1:" + PORT + "/\"}").getBytes("UTF-8");
				} else if (file.isFile() && file.getPath().startsWith(folder.getCanonicalPath() + File.separator)) {
					body = Files.readAllBytes(file.toPath());
				}
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				if (body != null) {
					out.write(body);
				}
				out.close();
			}
		});
	}

	public UpdateServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}
}
