/*
 * Tests HttpRequest against a local server that counts each request and answers "got " plus the
 * query. A query starting with "sleep" is answered after 1.5 seconds, and one starting with
 * "missing" gets a 404. Asynchronous results arrive through results::add into a queue of two,
 * which the tests poll with limits so they cannot hang.
 */
package com.renrolin.common;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpRequestTest {

    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();
    private final BlockingQueue<SearchResult> results = new ArrayBlockingQueue<SearchResult>(2);

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            String query = exchange.getRequestURI().getQuery();
            if (query.startsWith("sleep"))
                try { Thread.sleep(1500); } catch (InterruptedException e) { }
            byte[] body = ("got " + query).getBytes("UTF-8");
            exchange.sendResponseHeaders(query.startsWith("missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/q";
    }

    /** The GET data becomes the query; a second fetch with the same cache is not sent. */
    @Test
    public void asyncFetchDeliversTheBodyAndCachesIt() throws Exception {
        // The same cache map is used by both fetches. One server hit for two results proves that
        // the second result came from the cache.
        Map cache = new HashMap();
        for (int i = 0; i < 2; i++) {
            HttpRequest.createWithTimeout(5000).fetchAsyncCached(url(), "a=1", false, results::add, cache);
            SearchResult r = results.poll(10, TimeUnit.SECONDS);
            assertEquals(0, r.getCode());
            assertEquals("got a=1", r.getBody());
        }
        assertEquals(1, hits.get());
    }

    @Test
    public void statusAndTimeoutGiveTheirCodes() throws Exception {
        SearchResult r = HttpRequest.createDefault().fetch(url(), "missing", false);
        // An HTTP error status gives code 1, and the body holds the status number as text.
        assertEquals(1, r.getCode());
        assertEquals("404", r.getBody());
        // The 300 ms limit runs out while the server is still sleeping, so the result carries code
        // -1. The empty poll afterwards shows that the late answer is not delivered as a second
        // result.
        HttpRequest.createWithTimeout(300).fetchAsync(url(), "sleep", false, results::add);
        assertEquals(-1, results.poll(10, TimeUnit.SECONDS).getCode());
        assertEquals(null, results.poll(2, TimeUnit.SECONDS));
    }
}
