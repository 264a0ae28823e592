// Stand-in for the cell lookup server that the recording service asks (GET /cell/get): it answers
// from a CSV of cells (mcc,mnc,cellid,lac,lat,lon) on 127.0.0.1, one line with lat="..." and
// lon="..." for a cell it holds, and a line without them for one it does not.
// Run: java stubs/server/cellserver/CellServer.java [port] [csv]
package cellserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CellServer {
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		HttpServer server = start(port, Path.of(args.length > 1 ? args[1] : "stubs/server/cells.csv"));
		System.out.println("cell server on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Serves the cells of csv on 127.0.0.1:port (0 takes a free port). */
	public static HttpServer start(int port, Path csv) throws IOException {
		Map<String, String[]> cells = new HashMap<>();
		List<String> lines = Files.readAllLines(csv);
		for (String line : lines.subList(1, lines.size())) {
			String[] f = line.split(",");
			if (f.length == 6) {
				cells.put(key(f[0], f[1], f[2], f[3]), new String[] {f[4], f[5]});
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/cell/get", exchange -> {
			Map<String, String> q = new HashMap<>();
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
			String[] pos = cells.get(key(q.get("mcc"), q.get("mnc"), q.get("cellid"), q.get("lac")));
			String body = pos == null
					? "<rsp stat=\"fail\"><err info=\"cell not found\" code=\"1\" /></rsp>\n"
					: "<rsp stat=\"ok\"><cell lat=\"" + pos[0] + "\" lon=\"" + pos[1] + "\" mcc=\"" + q.get("mcc") + "\" mnc=\"" + q.get("mnc")
							+ "\" cellid=\"" + q.get("cellid") + "\" lac=\"" + q.get("lac") + "\" /></rsp>\n";
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(bytes);
			}
		});
		server.start();
		return server;
	}

	private static String key(String mcc, String mnc, String cellid, String lac) {
		return Integer.parseInt(mcc) + "," + Integer.parseInt(mnc) + "," + Integer.parseInt(cellid) + "," + Integer.parseInt(lac);
	}
}
