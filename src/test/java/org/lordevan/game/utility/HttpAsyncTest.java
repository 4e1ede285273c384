/*
 * Checks HttpAsync's get and post against a local JDK HttpServer, started fresh for each test,
 * that records the request it sees into volatile fields and answers with whatever status and bytes
 * those fields hold. Each test passes a Result as the callback, blocks in await until a callback
 * fires, then compares the recorded request and the callback's arguments. Tests set status or
 * reply before calling HttpAsync, because the handler reads them only when the request arrives.
 */
package org.lordevan.game.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpAsyncTest {
	private HttpServer server;
	private String base;
	/**
	 * Written on the server's handler thread and read by the test thread, hence volatile.
	 */
	private volatile String method, path, query, contentType, body;
	private volatile int status = 200;
	private volatile byte[] reply = "ok".getBytes(StandardCharsets.UTF_8);

	/** What a callback received. */
	private static class Result implements HttpAsync.HttpAsyncCallback {
		/**
		 * Counted down by whichever callback fires first; the latch also makes the fields set on
		 * the callback thread visible to the thread returning from await.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		String session, data, url;
		int reason;

		public void onError(String sessionIdString, int reason, String url) {
			this.session = sessionIdString;
			this.reason = reason;
			this.url = url;
			done.countDown();
		}

		public void onData(String sessionIdString, String data, String url, long span) {
			this.session = sessionIdString;
			this.data = data;
			this.url = url;
			done.countDown();
		}

		Result await() throws InterruptedException {
			// Fails the test if neither callback arrives within 10 seconds, instead of hanging.
			assertTrue("no callback", done.await(10, TimeUnit.SECONDS));
			return this;
		}
	}

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back below to build base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			method = exchange.getRequestMethod();
			path = exchange.getRequestURI().getPath();
			query = exchange.getRequestURI().getRawQuery();
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			// The body is drained before replying, so POST data is recorded even when a test does
			// not check it.
			body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/path";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static HashMap<String, String> params() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("a", "1");
		params.put("b", "2 &=中");
		return params;
	}

	private static boolean isForm(String s) {
		// HashMap iteration order is not fixed, so the two url-encoded pairs are accepted in
		// either order.
		return "a=1&b=2+%26%3D%E4%B8%AD".equals(s) || "b=2+%26%3D%E4%B8%AD&a=1".equals(s);
	}

	@Test
	public void getSendsQueryAndHandsBackBody() throws Exception {
		Result r = new Result();
		HttpAsync.get("s1", base + "/", params(), r);
		r.await();
		assertEquals("GET", method);
		// The request URL ends in a slash, yet the server is expected to see /path, while the
		// callback still reports the URL exactly as passed.
		assertEquals("/path", path);
		assertTrue(query, isForm(query));
		assertEquals("s1", r.session);
		assertEquals(base + "/", r.url);
		assertEquals("ok", r.data);
	}

	@Test
	public void postSendsFormBody() throws Exception {
		Result r = new Result();
		HttpAsync.post("s2", base, params(), r);
		r.await();
		assertEquals("POST", method);
		// POST is expected to carry the params only in the form body and send no query string.
		assertNull(query);
		assertEquals("application/x-www-form-urlencoded", contentType);
		assertTrue(body, isForm(body));
		assertEquals("ok", r.data);
	}

	@Test
	public void notFoundGoesToOnDataWithBody() throws Exception {
		// A 404 is expected to reach onData with the reply body, not onError.
		status = 404;
		reply = "missing".getBytes(StandardCharsets.UTF_8);
		Result r = new Result();
		HttpAsync.get("s3", base, null, r);
		assertEquals("missing", r.await().data);
	}

	@Test
	public void badUrlAndRefusedConnectionGoToOnError() throws Exception {
		Result nullUrl = new Result();
		HttpAsync.get("s4", null, null, nullUrl);
		// A null or empty URL is expected to report reason -1, and a refused connection -2.
		assertEquals(-1, nullUrl.await().reason);
		Result emptyUrl = new Result();
		HttpAsync.post("s5", "", null, emptyUrl);
		assertEquals(-1, emptyUrl.await().reason);

		int closedPort;
		// Binding port 0 and closing the socket at once yields a port that most likely has no
		// listener.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		Result refused = new Result();
		HttpAsync.get("s6", "http://127.0.0.1:" + closedPort + "/", null, refused);
		assertEquals(-2, refused.await().reason);
	}

	@Test
	public void multiByteReplyArrivesWhole() throws Exception {
		// 3000 three-byte characters make a 9000-byte reply, which is checked through both get and
		// post.
		String text = "中".repeat(3000);
		reply = text.getBytes(StandardCharsets.UTF_8);
		Result got = new Result();
		HttpAsync.get("s7", base, null, got);
		assertTrue(text.equals(got.await().data));
		Result posted = new Result();
		HttpAsync.post("s8", base, null, posted);
		assertTrue(text.equals(posted.await().data));
	}
}
