/*
 * Tests JSON calls of JSONWebService, directly and through HighscoreServer and ItakServer. Each
 * test sets an answer, then makes the call and checks what was parsed, thrown or stored. The JDK
 * HttpServer's handler answers every path, compresses the body to match the set encoding, and
 * records each request's Cookie header. The stagediver.server property points the callers at the
 * server's port.
 */
package com.valvinex.stagediver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The JSON calls of JSONWebService (through HighscoreServer) and ItakServer against a fixture
 * HTTP server on a loopback port that answers the fixed status, encoding and body set by a test.
 */
@RunWith(RobolectricTestRunner.class)
public class JSONWebServiceTest {

	private HttpServer fixture;
	/**
	 * Volatile because the test thread writes these and the server's handler thread reads them.
	 */
	private volatile int status;
	private volatile String encoding;
	private volatile String body;
	private volatile boolean setsCookie;
	/**
	 * Entry n holds the Cookie header of the (n+1)th request, null when none was sent.
	 */
	private final List<String> cookiesReceived = new ArrayList<String>();

	private static class Caller implements JSONWebService.JsonWSCaller {
		String cookie;

		public String getServerBaseUrl() {
			return System.getProperty("stagediver.server");
		}

		public String getCookie() {
			return cookie;
		}

		public void setCookie(String cookie) {
			this.cookie = cookie;
		}
	}

	@Before
	public void setUp() throws Exception {
		// Drops any ItakServer login a previous test left behind.
		ItakServer.logout();
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
		fixture = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		fixture.createContext("/", exchange -> {
			cookiesReceived.add(exchange.getRequestHeaders().getFirst("Cookie"));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			OutputStream out = "gzip".equals(encoding) ? new GZIPOutputStream(bytes)
					: "deflate".equals(encoding) ? new DeflaterOutputStream(bytes, new Deflater(9, true)) : bytes;
			out.write(body.getBytes(StandardCharsets.UTF_8));
			// Closing finishes the compressed stream, so the byte count below is the full length.
			out.close();
			if (encoding != null) {
				exchange.getResponseHeaders().add("Content-Encoding", encoding);
			}
			if (setsCookie) {
				// The value is the count of requests so far, so the first answer sets S=1 and the
				// second S=2.
				exchange.getResponseHeaders().add("Set-Cookie", "S=" + cookiesReceived.size() + "; path=/");
			}
			// The exact byte count is sent as the response length.
			exchange.sendResponseHeaders(status, bytes.size());
			exchange.getResponseBody().write(bytes.toByteArray());
			exchange.close();
		});
		fixture.start();
		System.setProperty("stagediver.server", "http://127.0.0.1:" + fixture.getAddress().getPort() + "/ws/");
	}

	@After
	public void tearDown() {
		fixture.stop(0);
	}

	private void answer(int status, String encoding, String body) {
		this.status = status;
		this.encoding = encoding;
		this.body = body;
	}

	@Test
	public void answersReadPlainGzipDeflateAndFromErrorStream() throws Exception {
		for (String enc : new String[] { null, "gzip", "deflate" }) {
			// The second name includes the encoding, so each pass proves its own answer was read;
			// the second entry also lacks an Id.
			answer(200, enc, "{\"d\":[{\"Name\":\"Ana\",\"Score\":80,\"Id\":3},{\"Name\":\"Bor " + enc + "\",\"Score\":7}]}");
			List<HighscoreServer.Highscore> list = HighscoreServer.getHighscores();
			assertEquals(2, list.size());
			assertEquals("Ana", list.get(0).userName);
			assertEquals(80, list.get(0).score);
			assertEquals("Bor " + enc, list.get(1).userName);
			assertEquals(7, list.get(1).score);
		}
		String error = "{\"Message\":\"boom\",\"ExceptionType\":\"System.Exception\"}";
		answer(500, null, error);
		// A 500 answer's body is still returned as the string.
		assertEquals(error, JSONWebService.functionCallGetString(new Caller(), "F", new HashMap<String, Object>()));
	}

	@Test
	public void cookieStoredOnceAndSentBack() throws Exception {
		Caller caller = new Caller();
		answer(200, null, "{\"d\":1}");
		setsCookie = true;
		assertEquals(1, JSONWebService.functionCallGetJSONObject(caller, "F", new HashMap<String, Object>()).getInt("d"));
		// Only the name=value part is kept, without the path attribute.
		assertEquals("S=1", caller.getCookie());
		JSONWebService.functionCallGetString(caller, "F", new HashMap<String, Object>());
		// The second answer sets S=2, yet the stored cookie stays S=1.
		assertEquals("S=1", caller.getCookie());
		// The first request carried no cookie; the second carried the stored one.
		assertNull(cookiesReceived.get(0));
		assertEquals("S=1", cookiesReceived.get(1));
	}

	@Test
	public void itakServerResultTypes() throws Exception {
		answer(200, "gzip", "{\"d\":{\"ResultType\":6}}");
		// A ResultType of 6 in a gzip answer makes the Facebook login throw
		// UserInexistentException.
		assertThrows(ItakServer.UserInexistentException.class,
				() -> ItakServer.loginFacebookNoGUIThread(null, 5, "A", "B"));
		answer(500, null, "{\"Message\":\"boom\",\"ExceptionType\":\"System.Exception\"}");
		// On a 500 answer the server's Message becomes the exception's message.
		assertEquals("boom", assertThrows(Exception.class, () -> ItakServer.addPoints(null, 5, 1)).getMessage());
		answer(200, "deflate", "{\"d\":{\"Success\":false,\"Text\":\"x\"}}");
		// A Success of false turns the Text into the exception's message.
		assertEquals("x", assertThrows(Exception.class, () -> ItakServer.addPoints(null, 5, 1)).getMessage());
	}
}
