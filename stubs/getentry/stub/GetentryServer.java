// Stand-in for DDBJ's getentry service, which can't be reached here. It answers the request that
// the app's Rest makes, GET /getentry/na/<accession>?..., with the flat file <accession>.txt from
// a folder of entries, or with the service's not-found answer for an accession it lacks.
// Start: java stubs/getentry/stub/GetentryServer.java [port] [entries folder]
package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class GetentryServer {
	public static final String PATH = "/getentry/na/";
	public static final String NOT_FOUND = "Error : There are no entries that match your query.\n";

	private final HttpServer server;

	/** Serves the entries on 127.0.0.1; port 0 takes a free port. */
	public GetentryServer(int port, final Path entries) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, exchange -> {
			String accession = exchange.getRequestURI().getPath().substring(PATH.length());
			Path file = entries.resolve(accession.toUpperCase() + ".txt");
			byte[] body = accession.matches("[A-Za-z0-9_.]+") && Files.isRegularFile(file)
					? Files.readAllBytes(file) : NOT_FOUND.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		server.start();
	}

	/** The address to give Rest.BASE_URL. */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path entries = Paths.get(args.length > 1 ? args[1] : "stubs/getentry/entries");
		System.out.println("getentry stand-in: " + new GetentryServer(port, entries).baseUrl());
	}
}
