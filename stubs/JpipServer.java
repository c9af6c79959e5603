// Stand-in for the maker's JPIP image server, which can't be had: a small HTTP server on 127.0.0.1
// that serves the files of a folder and keeps JPIP sessions and channels (cnew, cid).
// Start: java stubs/JpipServer.java DIR PORT
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class JpipServer {
	private static final Map<String, String> fileOfChannel = new HashMap<String, String>();

	private static final Map<String, String> sessionOfChannel = new HashMap<String, String>();

	private static int next = 0;

	public static void main(String[] args) throws IOException {
		Path dir = Paths.get(args[0]).toAbsolutePath().normalize();
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[1]), 50, InetAddress.getLoopbackAddress())) {
			System.out.println("JPIP server on port " + server.getLocalPort());
			while (true) {
				try (Socket socket = server.accept()) {
					answer(dir, socket);
				} catch (IOException | RuntimeException e) {
					System.err.println(e);
				}
			}
		}
	}

	private static void answer(Path dir, Socket socket) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
		String request = in.readLine();
		System.out.println(request);
		URI uri = URI.create(request.split(" ")[1]);
		for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
		}
		Map<String, String> query = new HashMap<String, String>();
		if (uri.getRawQuery() != null) {
			for (String field : uri.getRawQuery().split("&")) {
				String[] pair = field.split("=", 2);
				query.put(pair[0], pair.length > 1 ? pair[1] : "");
			}
		}
		String cid = query.get("cid");
		String file = uri.getPath().substring(1);
		String session;
		if (cid == null) {
			session = "s" + (++next);
		} else if (fileOfChannel.containsKey(cid)) {
			file = fileOfChannel.get(cid);
			session = sessionOfChannel.get(cid);
		} else {
			send(socket, "400 Unknown channel " + cid, "", new byte[0]);
			return;
		}
		Path path = dir.resolve(file).normalize();
		if (!path.startsWith(dir) || !Files.isRegularFile(path)) {
			send(socket, "404 Not Found", "", new byte[0]);
			return;
		}
		String headers = "";
		if (query.containsKey("cnew")) {
			String id = "c" + (++next);
			fileOfChannel.put(id, file);
			sessionOfChannel.put(id, session);
			headers = "JPIP-cnew: cid=" + id + ",path=jpip,transport=http\r\n";
		}
		// The whole file is sent whatever fsiz, roff or rsiz ask for, unlike a JPIP server
		// following the standard, which answers with data for the requested view window only.
		send(socket, "200 OK", headers, Files.readAllBytes(path));
	}

	private static void send(Socket socket, String status, String headers, byte[] body) throws IOException {
		OutputStream out = socket.getOutputStream();
		out.write(("HTTP/1.1 " + status + "\r\n" + headers + "Content-Type: image/jp2\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}
}
