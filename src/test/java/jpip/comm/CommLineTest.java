/*
 * Integration tests that drive comm lines against a stub JPIP server, run as a separate Java
 * process on a free local port and serving one file from a temporary directory. Each test builds
 * providers through its own SessionManager and ConnectionManager. Every response or failure from
 * any line lands in one blocking queue, which the tests read in order. The server's output is read
 * to check the exact HTTP request line that the client sent.
 */
package jpip.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.aurora.mscope.emapiclient.jpip.JpipConfig;
import com.aurora.mscope.emapiclient.jpip.JpipRequest;
import com.aurora.mscope.emapiclient.jpip.exception.NotAChannelCommLineException;
import com.aurora.mscope.emapiclient.jpip.exception.ProtocolNotSupportedException;
import com.aurora.mscope.emapiclient.network.exception.HTTPException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CommLineTest {
	/**
	 * Also the content written to image.jp2, so the body of each successful answer must equal it.
	 */
	private static final String IMAGE = "JP2 image bytes";

	private static Path dir;

	private static int port;

	private static Process server;

	/**
	 * Reassigned by each start, so after a restart lastRequest reads the new process's output.
	 */
	private static BufferedReader requests;

	/**
	 * These are instance fields, so JUnit gives each test its own managers, context and queue,
	 * while the server is shared by the whole class.
	 */
	private final ConnectionManager connections = new ConnectionManager();

	private final SessionManager manager = new SessionManager(this.connections);

	private final ClientContext context = new ClientContext();

	private final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();

	@BeforeClass
	public static void startServer() throws Exception {
		dir = Files.createTempDirectory("jpip");
		Files.write(dir.resolve("image.jp2"), IMAGE.getBytes(StandardCharsets.ISO_8859_1));
		port = freePort();
		server = start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.destroy();
		server.waitFor();
	}

	private static Process start() throws Exception {
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		// Runs the stub from source with the single-file launcher, passing the served directory
		// and the port; its stderr is merged into the stream read below.
		Process process = new ProcessBuilder(java, "stubs/JpipServer.java", dir.toString(), String.valueOf(port))
				.redirectErrorStream(true).start();
		requests = new BufferedReader(new InputStreamReader(process.getInputStream()));
		// Blocks for the first output line, which is treated as the server being ready before any
		// request is made.
		assertNotNull(requests.readLine());
		return process;
	}

	private static String lastRequest() throws Exception {
		String line = null;
		// Reads only lines already buffered and keeps the last, so it returns the most recent
		// logged request line, or null if none is ready.
		while (requests.ready()) {
			line = requests.readLine();
		}
		return line;
	}

	private static int freePort() throws Exception {
		// Port 0 makes the system pick a free port; the socket is released on return, so nothing
		// listens there until the server binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private CommLineProvider provider(String protocol, int port, String path) {
		this.manager.setContext(this.context);
		CommLineProvider provider = new CommLineProvider(this.manager, new ClientConfig(protocol, "127.0.0.1", port, path),
				new JpipConfig(true));
		// Every line gets a handler that queues either its header map, with the body added under
		// the key body, or the exception.
		provider.setFactory(commLine -> new ResponseHandler() {
			@Override
			public void onResponse(Map<String, String> headers, InputStream body) throws IOException {
				Map<String, String> answer = new HashMap<String, String>(headers);
				answer.put("body", new String(body.readAllBytes(), StandardCharsets.ISO_8859_1));
				CommLineTest.this.answers.add(answer);
			}

			@Override
			public void onError(Exception e) {
				CommLineTest.this.answers.add(e);
			}
		});
		return provider;
	}

	private CommLineProvider provider() {
		return provider("http", port, "/image.jp2");
	}

	private Object next() throws InterruptedException {
		// Waits at most 20 seconds and fails the test if no answer or error arrived.
		Object answer = this.answers.poll(20, TimeUnit.SECONDS);
		assertNotNull(answer);
		return answer;
	}

	@SuppressWarnings("unchecked")
	private Map<String, String> answer() throws InterruptedException {
		return (Map<String, String>) next();
	}

	private DelegatingCommLine openChannel(CommLineProvider provider) throws Exception {
		DelegatingCommLine line = provider.getCommLine();
		// cnew=http asks the server for a new channel; the body is checked so the caller gets a
		// line whose first request succeeded.
		line.sendRequest(this.context, new JpipRequest().set("fsiz", "64,64").set("cnew", "http"));
		assertEquals(IMAGE, answer().get("body"));
		return line;
	}

	@Test
	public void providerOpensLineForSupportedProtocolsOnly() throws Exception {
		DelegatingCommLine line = provider().getCommLine();
		assertTrue(line.getConnection() instanceof HttpConnection);
		assertEquals("/image.jp2", line.getPath());
		// A plain http line that has sent no cnew request has no channel id.
		assertThrows(NotAChannelCommLineException.class, line::getChannelId);
		line.close(true);
		assertThrows(ProtocolNotSupportedException.class, () -> provider("ftp", port, "/image.jp2").getCommLine());
	}

	@Test
	public void firstRequestWithCnewTurnsLineIntoChannel() throws Exception {
		CommLineProvider provider = provider("jpip", port, "/image.jp2");
		DelegatingCommLine line = provider.getCommLine();
		JpipRequest request = new JpipRequest().set("fsiz", "64,64").set("cnew", "http");
		line.sendRequest(this.context, request);
		Map<String, String> answer = answer();
		assertEquals(IMAGE, answer.get("body"));
		// The first request still goes to the image path, since no channel exists yet.
		assertEquals("GET /image.jp2?fsiz=64,64&cnew=http HTTP/1.1", lastRequest());
		// The server's JPIP-cnew header names the new channel id, the jpip path and the http
		// transport.
		assertEquals("cid=" + line.getChannelId() + ",path=jpip,transport=http", answer.get("JPIP-cnew"));
		assertEquals(Collections.singletonList(request), this.context.getRequestTracker().requests);
		provider.close(true);
	}

	@Test
	public void laterRequestsGoOverTheChannel() throws Exception {
		CommLineProvider provider = provider();
		DelegatingCommLine line = openChannel(provider);
		line.sendRequest(this.context, new JpipRequest().set("roff", "0,0").set("rsiz", "8,8"));
		assertEquals(IMAGE, answer().get("body"));
		// Once a channel exists, requests go to /jpip instead of the image path, with cid added
		// after the request's own parameters.
		assertEquals("GET /jpip?roff=0,0&rsiz=8,8&cid=" + line.getChannelId() + " HTTP/1.1", lastRequest());
		provider.close(true);
	}

	@Test
	public void answerWithoutCnewMakesStatelessLine() throws Exception {
		CommLineProvider provider = provider();
		DelegatingCommLine line = provider.getCommLine();
		line.sendRequest(this.context, new JpipRequest().set("fsiz", "64,64"));
		assertNull(answer().get("JPIP-cnew"));
		assertThrows(NotAChannelCommLineException.class, line::getChannelId);
		JpipRequest request = new JpipRequest().set("fsiz", "32,32");
		line.sendRequest(this.context, request);
		assertEquals(IMAGE, answer().get("body"));
		// Without a channel, later requests keep the image path and also carry it as a path
		// parameter.
		assertEquals("GET /image.jp2?fsiz=32,32&path=/image.jp2 HTTP/1.1", lastRequest());
		assertTrue(this.context.getRequestTracker().requests.contains(request));
		provider.close(true);
		assertTrue(this.connections.connections.isEmpty());
	}

	@Test
	public void secondProviderSharesTheSession() throws Exception {
		CommLineProvider first = provider();
		DelegatingCommLine line = openChannel(first);
		CommLineProvider second = provider();
		DelegatingCommLine shared = openChannel(second);
		// The second provider's cnew request travels over the first line's channel, with its cid,
		// rather than to the image path.
		assertEquals("GET /jpip?fsiz=64,64&cnew=http&cid=" + line.getChannelId() + " HTTP/1.1", lastRequest());
		assertSame(line.getConnection(), shared.getConnection());
		assertNotSame(line.getChannelId(), shared.getChannelId());
		// Closing the first provider keeps the connection open while the second channel uses it;
		// only closing both empties the manager.
		first.close(false);
		assertTrue(shared.getConnection().isConnected());
		shared.sendRequest(this.context, new JpipRequest().set("fsiz", "16,16"));
		assertEquals(IMAGE, answer().get("body"));
		second.close(false);
		assertTrue(this.connections.connections.isEmpty());
	}

	@Test
	public void closeReleasesChannelSessionAndConnection() throws Exception {
		CommLineProvider provider = provider();
		DelegatingCommLine line = openChannel(provider);
		Connection connection = line.getConnection();
		// Counts onDetached calls, to show that close detaches the listener exactly once.
		AtomicInteger detached = new AtomicInteger();
		line.addListener(new CountingListener(detached));
		provider.close(false);
		assertEquals(1, detached.get());
		assertTrue(line.isClosed());
		assertFalse(connection.isConnected());
		assertTrue(this.connections.connections.isEmpty());
		// After close, the provider hands out a new line rather than the closed one.
		assertNotSame(line, provider.getCommLine());
	}

	@Test
	public void failuresReachTheResponseHandler() throws Exception {
		// freePort gives a port with nothing listening, so the request fails with ConnectException
		// before any HTTP exchange.
		provider("http", freePort(), "/image.jp2").getCommLine().sendRequest(this.context, new JpipRequest());
		assertTrue(next() instanceof ConnectException);

		DelegatingCommLine missing = provider("http", port, "/missing.jp2").getCommLine();
		missing.sendRequest(this.context, new JpipRequest());
		// A missing file on a live server surfaces as HTTPException instead.
		assertTrue(next() instanceof HTTPException);
		missing.close(true);

		CommLineProvider provider = provider();
		DelegatingCommLine line = openChannel(provider);
		// A restarted stub on the same port does not know the old channel, so the next request
		// over it fails with IllegalStateException and the line is closed.
		stopServer();
		server = start();
		line.sendRequest(this.context, new JpipRequest().set("fsiz", "64,64"));
		assertTrue(next() instanceof IllegalStateException);
		assertTrue(line.isClosed());
		assertNotSame(line, openChannel(provider));
		provider.close(true);
		// After the close, each thread named HttpClient must finish within five seconds.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("HttpClient")) {
				thread.join(5000);
				assertFalse(thread.isAlive());
			}
		}
	}

	@Test
	public void failedSessionLeavesOtherSessionsOfTheTarget() throws Exception {
		CommLineProvider first = provider();
		CommLineProvider second = provider();
		// Taken before any channel opens, so its connection can be compared with the third
		// provider's later.
		DelegatingCommLine other = second.getCommLine();
		DelegatingCommLine failed = openChannel(first);
		openChannel(second);
		stopServer();
		server = start();
		failed.sendRequest(this.context, new JpipRequest().set("fsiz", "64,64"));
		// Only the first provider's session failed; the third provider's line then sits on the
		// same connection object as the other line.
		assertTrue(next() instanceof IllegalStateException);
		CommLineProvider third = provider();
		assertSame(other.getConnection(), third.getCommLine().getConnection());
		third.close(true);
		second.close(true);
		first.close(true);
	}

	@Test
	public void registryShutsDownOpenLinesOnly() throws Exception {
		CommLineProvider open = provider();
		DelegatingCommLine line = open.getCommLine();
		CommLineProvider closed = provider();
		AtomicInteger detached = new AtomicInteger();
		closed.getCommLine().addListener(new CountingListener(detached));
		closed.close(true);
		// shutdownAll must skip the already closed line, since detached stays at one, and must
		// shut down the open line, since the open provider then hands out a new one.
		this.manager.registry.shutdownAll();
		assertEquals(1, detached.get());
		assertNotSame(line, open.getCommLine());
		line.close(true);
	}

	/**
	 * Counts detaches only; attach events are ignored.
	 */
	private static final class CountingListener implements CommLineListener {
		private final AtomicInteger detached;

		CountingListener(AtomicInteger detached) {
			this.detached = detached;
		}

		@Override
		public void onAttached(DelegatingCommLine commLine) {
		}

		@Override
		public void onDetached(DelegatingCommLine commLine) {
			this.detached.incrementAndGet();
		}
	}
}
