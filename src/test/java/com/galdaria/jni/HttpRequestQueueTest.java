/*
 * Checks HttpRequestQueue's static request call against a MockWebServer that is created and
 * started before each test and shut down after it. Each test first queues the canned reply, then
 * calls sendRequest with a method code, the server's URL and body bytes. It then compares what the
 * client kept, read through static getters, with what the server recorded. The getters return what
 * the most recent sendRequest left, so every read has to come after that call.
 */
package com.galdaria.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

// The engine's HTTP client against a local server
public class HttpRequestQueueTest {
    /**
     * Method codes for sendRequest. kPost reaches the server, while kGet is answered with -4 and
     * is never sent.
     */
    private static final int kGet = 0;
    private static final int kPost = 1;

    /**
     * A new server for each test, so its queued replies and its request count start empty.
     */
    private MockWebServer server;

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    @Test
    public void postSendsItsBodyAsTheQuery() throws Exception {
        // The X-Session header is later looked for as a "name: value" substring of
        // getResponseHeaders.
        server.enqueue(new MockResponse().setBody("{\"token\":\"t1\"}").addHeader("X-Session", "s1"));

        // The form-encoded body comes out in the request URL's query, as the assertions below read
        // it there.
        int result = HttpRequestQueue.sendRequest(kPost, server.url("/login").toString(), "user=jo&password=secret".getBytes(StandardCharsets.UTF_8));

        // 0 means success. Failures are negative codes, as the third test shows.
        assertEquals(0, result);
        HttpUrl url = server.takeRequest().getRequestUrl();
        assertEquals("/login", url.encodedPath());
        assertEquals("jo", url.queryParameter("user"));
        assertEquals("secret", url.queryParameter("password"));
        assertEquals("{\"token\":\"t1\"}", HttpRequestQueue.getResponseBody());
        assertTrue(HttpRequestQueue.getResponseHeaders().contains("X-Session: s1"));
        assertEquals("", HttpRequestQueue.getLastErrorString());
    }

    @Test
    public void headerSetBeforeARequestIsSentWithIt() throws Exception {
        // An empty 200 reply, since only the request's headers are checked.
        server.enqueue(new MockResponse());

        // The header is one "Name: value" string, set before sendRequest so that it goes out with
        // it.
        HttpRequestQueue.setHeader("X-Api-Key: k1");
        HttpRequestQueue.sendRequest(kPost, server.url("/login").toString(), new byte[0]);

        assertEquals("k1", server.takeRequest().getHeader("X-Api-Key"));
    }

    @Test
    public void failingStatusAndUnsupportedMethodAreErrors() {
        // Only one reply is queued, because only the POST reaches the server.
        server.enqueue(new MockResponse().setResponseCode(500));

        assertEquals(-5, HttpRequestQueue.sendRequest(kPost, server.url("/login").toString(), new byte[0]));
        // The error text carries the status's reason phrase, not its number.
        assertEquals("Library failed with HTTP status: Server Error", HttpRequestQueue.getLastErrorString());

        // The refused GET replaces the previous error string with its own.
        assertEquals(-4, HttpRequestQueue.sendRequest(kGet, server.url("/login").toString(), new byte[0]));
        assertEquals("Unsupported http method.", HttpRequestQueue.getLastErrorString());
        // One request in all: the POST, which shows that the GET never reached the server.
        assertEquals(1, server.getRequestCount());
    }
}
