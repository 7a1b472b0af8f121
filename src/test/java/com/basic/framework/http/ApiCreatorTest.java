/*
 * Drives the API-creating singleton against two MockWebServer instances. A class-wide setup starts
 * both servers, records a create made before any init, then inits twice and keeps the service
 * created afterwards. The tests check which base URL each create uses, JSON parsing, per-call base
 * URLs, updates to the default URL, upload and download progress listeners, file saving on failure
 * and cache clearing. The singleton and servers are shared by all tests, so a test that changes
 * the default base URL restores it, and every test starts by draining server a's recorded
 * requests.
 */
package com.basic.framework.http;

import com.basic.framework.http.config.IOkHttpConfig;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import static org.junit.Assert.*;

public class ApiCreatorTest {

    static class User { String name; }

    interface Service {
        @GET("user/{id}") Call<User> user(@Path("id") String id);
        @POST("user") Call<User> save(@Body User u);
    }

    /**
     * Static so both servers outlive each test and match the class-wide setup in init.
     */
    static MockWebServer a = new MockWebServer(), b = new MockWebServer();
    static Service beforeInit, first;
    static final ApiCreator creator = ApiCreator.getInstance();
    /**
     * Last progress report from a listener as {bytes so far, total length, 1 if done else 0};
     * replaced on every callback, so after a call it holds the final report.
     */
    long[] last = new long[3];

    static IOkHttpConfig config(final String url) throws Exception {
        final File dir = Files.createTempDirectory("http-cache").toFile();
        return new IOkHttpConfig() {
            public String getBaseUrl() { return url; }
            public File getCacheDir() { return dir; }
            // 1 << 20 is 1,048,576 bytes, a 1 MiB cache.
            public long getCacheSize() { return 1 << 20; }
        };
    }

    @BeforeClass
    public static void init() throws Exception {
        a.start();
        b.start();
        beforeInit = creator.create(Service.class);
        // Two inits in a row: the tests expect requests from a plain create to reach a under /a/,
        // so the second init, with b's URL, does not replace the base URL set by the first.
        creator.init(config(a.url("/a/").toString()));
        creator.init(config(b.url("/").toString()));
        first = creator.create(Service.class);
    }

    /**
     * Takes recorded requests from a with a 1 ms timeout until none remain, so takeRequest inside
     * a test returns that test's request and not one left by an earlier test.
     */
    @Before
    public void drain() throws Exception {
        while (a.takeRequest(1, TimeUnit.MILLISECONDS) != null) ;
    }

    /**
     * Runs the GET synchronously and returns the parsed name; a null body fails the test with a
     * NullPointerException.
     */
    static String get(Service s, String id) throws Exception {
        return s.user(id).execute().body().name;
    }

    @Test
    public void createBeforeInitIsNull() {
        // A create before any init returns null instead of a service.
        assertNull(beforeInit);
    }

    @Test
    public void createCallsFirstInitBaseUrlAndParsesWithGson() throws Exception {
        a.enqueue(new MockResponse().setBody("{\"name\":\"ann\"}"));
        assertEquals("ann", get(first, "1"));
        assertEquals("/a/user/1", a.takeRequest().getPath());
    }

    @Test
    public void otherBaseUrlAndUpdatedDefault() throws Exception {
        b.enqueue(new MockResponse().setBody("{\"name\":\"x\"}"));
        b.enqueue(new MockResponse().setBody("{\"name\":\"y\"}"));
        // A base URL passed to create applies to that service only; the update that follows
        // changes what a plain create uses.
        assertEquals("x", get(creator.create(Service.class, b.url("/b/").toString()), "2"));
        creator.updateBaesUrl(b.url("/c/").toString());
        String y = get(creator.create(Service.class), "3");
        // Restores the default before asserting, so a failing assertion does not leave later tests
        // pointed at b.
        creator.updateBaesUrl(a.url("/a/").toString());
        assertEquals("y", y);
        assertEquals("/b/user/2", b.takeRequest().getPath());
        assertEquals("/c/user/3", b.takeRequest().getPath());
    }

    @Test
    public void requestProgressReportsBodyWritten() throws Exception {
        a.enqueue(new MockResponse().setBody("{\"name\":\"ok\"}"));
        User u = new User();
        u.name = "bob";
        Service s = creator.create(Service.class, new ProgressRequestListener() {
            public void onRequestProgress(long written, long length, boolean done) {
                last = new long[]{written, length, done ? 1 : 0};
            }
        });
        assertEquals("ok", s.save(u).execute().body().name);
        long size = a.takeRequest().getBodySize();
        // The final report must carry the full request body size as both the written count and the
        // length, with the done flag set; a 14-byte body would end as {14, 14, 1}.
        assertArrayEquals(new long[]{size, size, 1}, last);
        a.enqueue(new MockResponse().setBody("{\"name\":\"got\"}"));
        // The progress-wrapped service still handles an ordinary GET.
        assertEquals("got", get(s, "6"));
    }

    @Test
    public void responseProgressReportsBodyRead() throws Exception {
        // Builds a 20,000-character name by replacing the zero chars of a new char array with 'z';
        // the JSON is ASCII, so its length equals its byte count, which is what the read total is
        // compared with.
        String json = "{\"name\":\"" + new String(new char[20000]).replace('\0', 'z') + "\"}";
        a.enqueue(new MockResponse().setBody(json));
        Service s = creator.create(Service.class, new ProgressResponseListener() {
            public void onResponseProgress(long read, long length, boolean done) {
                last = new long[]{read, length, done ? 1 : 0};
            }
        });
        assertEquals(20000, get(s, "4").length());
        assertArrayEquals(new long[]{json.length(), json.length(), 1}, last);
    }

    @Test
    public void saveFileFailureGivesNull() {
        Response r = new Response.Builder().request(new Request.Builder().url(a.url("/f")).build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK").body(ResponseBody.create(null, "x")).build();
        // Saving into a directory that does not exist yields null instead of throwing.
        assertNull(OKHttpFileUtils.saveFile(r, new File("missing-dir").getAbsolutePath(), "f.txt"));
    }

    @Test
    public void clearCacheEmptiesTheCache() throws Exception {
        for (int i = 0; i < 2; i++) {
            // max-age=600 lets the response be cached for ten minutes, so the second identical GET
            // is served from the cache and still reads c0; only after clearCache does a third GET
            // reach the server and get the second queued body, c1.
            a.enqueue(new MockResponse().setHeader("Cache-Control", "max-age=600").setBody("{\"name\":\"c" + i + "\"}"));
        }
        Service s = creator.create(Service.class);
        assertEquals("c0", get(s, "cached"));
        assertEquals("c0", get(s, "cached"));
        assertTrue(creator.clearCache());
        assertEquals("c1", get(s, "cached"));
    }
}
