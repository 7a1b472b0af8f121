/*
 * Tests the annotation-driven HTTP proxy: getHttpModel turns the Api interface into an object
 * whose calls build requests from method and parameter annotations, send them to a MockWebServer
 * set as base URL through FrameworkConfig.init, and report results to an ICreateDataCallback. Rec
 * records every callback in arrival order and flags any that ran off the main looper; waitFor
 * pumps the Robolectric main looper until enough callbacks arrive and then checks that flag. A
 * proxied BaseView records the progress methods the factory calls on it.
 */
package com.basic.framework.http.httpAnnotation;

import android.graphics.Bitmap;
import android.os.Looper;

import com.basic.framework.config.FrameworkConfig;
import com.basic.framework.http.ICreateDataCallback;
import com.basic.framework.http.httpAnnotation.annotation.*;
import com.basic.framework.http.httpAnnotation.enums.*;
import com.basic.framework.mvp.view.BaseView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HttpModelFactoryTest {

    static class User { String name; }

    /**
     * Records callbacks in order: raw response text as "raw:...", parsed objects or lists as they
     * are, failures as "fail:..." and a finished upload as "<percent>%".
     */
    static class Rec<T> extends ICreateDataCallback<T> {
        /**
         * A thread-safe list, because requests complete on other threads while the test thread
         * reads it.
         */
        final List<Object> got = new CopyOnWriteArrayList<>();
        boolean offMain;
        Map<String, String> heads;
        boolean stop;

        /**
         * Sets offMain if any callback runs on a thread other than the main looper's; the flag
         * only ever turns on.
         */
        void add(Object o) { offMain |= Looper.myLooper() != Looper.getMainLooper(); got.add(o); }
        @Override public Map<String, String> heads() { return heads; }
        /**
         * Records "stop" and returns the flag; when it is true the tests expect no further
         * callbacks for that response.
         */
        @Override public boolean intercept(String r) { if (stop) got.add("stop"); return stop; }
        @Override public void onResponse(String r) { add("raw:" + r); }
        @Override public void onCreateObjectSucceed(T t) { add(t); }
        @Override public void onCreateListSucceed(List<T> l) { add(l); }
        @Override public void onResponseFailure(String e) { add("fail:" + e); }
        /**
         * Only the final progress report is recorded, so the list stays the same however many
         * intermediate reports arrive.
         */
        @Override public void uploadProgress(int p, boolean d) { if (d) add(p + "%"); }
    }

    interface Api {
        @HttpMethod(HttpMethodType.GET) @HttpRequstParam(urlPath = "user/{id}")
        void get(@Replace(keys = "id") String[] id, @Param Map<String, Object> p, @Param BaseView v, @ResponseCallback ICreateDataCallback<User> cb);

        @HttpMethod(HttpMethodType.POST) @HttpRequstParam(urlPath = "user/{id}/all", resultType = ResultType.LIST)
        void post(@Param Object p, @Param BaseView v, @ResponseCallback ICreateDataCallback<User> cb);

        @HttpMethod(HttpMethodType.UPLOAD) @HttpRequstParam(urlPath = "up", resultType = ResultType.STRING)
        void upload(@UploadParam Map<String, Object> files, @Param Map<String, Object> p, @ResponseCallback ICreateDataCallback<String> cb);

        @HttpMethod(HttpMethodType.GET) @HttpRequstParam(urlPath = "s")
        void search(@Param String json, @ResponseCallback ICreateDataCallback<User> cb);

        @HttpMethod(HttpMethodType.GET) @HttpRequstParam(urlPath = "n", CacheType = CacheType.NO_CACHE)
        void noCache(@ResponseCallback ICreateDataCallback<User> cb);

        @HttpMethod(HttpMethodType.GET) @HttpRequstParam(urlPath = "f", CacheType = CacheType.FORCE_CACHE)
        void forceCache(@ResponseCallback ICreateDataCallback<User> cb);
    }

    MockWebServer server = new MockWebServer();
    /**
     * The proxy is built before setUp runs, so the base URL is read per call, which the test that
     * re-runs FrameworkConfig.init mid-test relies on.
     */
    Api api = HttpModelFactory.getHttpModel(Api.class);
    List<String> view = new CopyOnWriteArrayList<>();
    /**
     * Dynamic proxy standing in for BaseView; each call records its method name and returns null.
     */
    BaseView baseView = (BaseView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{BaseView.class},
            (p, m, a) -> { view.add(m.getName()); return null; });

    @Before
    public void setUp() throws Exception {
        server.start();
        // An empty class array is passed as the second argument, and the server's root URL becomes
        // the base URL.
        FrameworkConfig.init(RuntimeEnvironment.getApplication(), new Class[0], server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    static void waitFor(Rec<?> rec, int n) throws InterruptedException {
        // Polls every 10 ms for up to 5 s, idling the main looper each time so callbacks posted
        // there run.
        for (long end = System.currentTimeMillis() + 5000; rec.got.size() < n && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Once enough callbacks arrived, waits 50 ms more and idles again so an unexpected extra
        // callback lands in the list before the test compares it.
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
        assertFalse(rec.offMain);
    }

    @Test
    public void getSendsQueryToReplacedPathAndParsesObject() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"name\":\"ann\"}"));
        Rec<User> rec = new Rec<User>() {};
        Map<String, Object> p = new HashMap<>();
        // A space and an & in a query value must be encoded, giving q=x+y%26z.
        p.put("q", "x y&z");
        // The Replace parameter supplies the value for {id}, so the path becomes user/5.
        api.get(new String[]{"5"}, p, baseView, rec);
        RecordedRequest req = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("GET", req.getMethod());
        assertEquals("/user/5?q=x+y%26z", req.getPath());
        waitFor(rec, 2);
        assertEquals("raw:{\"name\":\"ann\"}", rec.got.get(0));
        assertEquals("ann", ((User) rec.got.get(1)).name);
        // The view sees exactly one show and one hide around the request.
        assertEquals(Arrays.asList("showProgress", "hideProgress"), view);
    }

    @Test
    public void postSendsJsonBodyAndParsesList() throws Exception {
        server.enqueue(new MockResponse().setBody("[{\"name\":\"a\"},{\"name\":\"b\"}]"));
        Rec<User> rec = new Rec<User>() {};
        rec.heads = Collections.singletonMap("X-Token", "t1");
        // A JSON string parameter is sent as the body unchanged while its "id" also fills {id} in
        // the path; headers from heads() are added to the request.
        api.post("{\"id\":\"7\",\"k\":1}", baseView, rec);
        RecordedRequest req = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST /user/7/all HTTP/1.1", req.getRequestLine());
        assertEquals("t1", req.getHeader("X-Token"));
        assertTrue(req.getHeader("Content-Type").startsWith("application/json"));
        assertEquals("{\"id\":\"7\",\"k\":1}", req.getBody().readUtf8());
        waitFor(rec, 2);
        // The LIST result type parses the JSON array into a list of User; index 1 is the second
        // element, named b.
        assertEquals("b", ((List<User>) rec.got.get(1)).get(1).name);
        assertEquals(Arrays.asList("showProgress", "hideProgress"), view);
    }

    @Test
    public void uploadSendsMultipartWithProgressAndRawString() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        File f = File.createTempFile("doc", ".txt");
        try (FileWriter w = new FileWriter(f)) { w.write("hello file"); }
        Map<String, Object> files = new LinkedHashMap<>();
        files.put("doc", f);
        // A 4×4 bitmap exercises the image part next to the file part; LinkedHashMap keeps their
        // order.
        files.put("img", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Rec<String> rec = new Rec<String>() {};
        api.upload(files, Collections.<String, Object>singletonMap("k", "v"), rec);
        RecordedRequest req = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST /up HTTP/1.1", req.getRequestLine());
        assertTrue(req.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = req.getBody().readUtf8();
        assertTrue(body.contains("name=\"doc\"; filename=\"android_file_") && body.contains("hello file"));
        assertTrue(body.contains("name=\"img\"; filename=\"android_img_") && body.contains("Content-Type: image/*"));
        // The plain parameter becomes its own form field whose content is exactly v, framed by the
        // blank line after its headers and the trailing CRLF.
        assertTrue(body.contains("name=\"k\"") && body.contains("\r\n\r\nv\r\n"));
        waitFor(rec, 3);
        // Upload completion (100%) is reported before the raw response, and the STRING result type
        // passes the body through as the parsed value.
        assertEquals(Arrays.<Object>asList("100%", "raw:ok", "ok"), rec.got);
    }

    @Test
    public void serverErrorAndIoFailureReachOnResponseFailure() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{}"));
        Rec<User> rec = new Rec<User>() {};
        api.post("{\"id\":\"1\"}", baseView, rec);
        waitFor(rec, 1);
        // A 500 status goes to onResponseFailure with the callback's server-error text, and the
        // view is still shown and hidden.
        assertEquals(Collections.singletonList("fail:" + rec.getServerErrorStr()), rec.got);
        assertEquals(Arrays.asList("showProgress", "hideProgress"), view);

        // Starting and then stopping a server yields a local URL where nothing listens, so the
        // connection fails.
        MockWebServer closed = new MockWebServer();
        closed.start();
        closed.shutdown();
        FrameworkConfig.init(RuntimeEnvironment.getApplication(), new Class[0], closed.url("/").toString());
        Rec<User> io = new Rec<User>() {};
        // A null view is accepted; the failure message is the connection exception's text.
        api.post("{\"id\":\"1\"}", null, io);
        waitFor(io, 1);
        assertEquals(1, io.got.size());
        String msg = (String) io.got.get(0);
        assertTrue(msg, msg.startsWith("fail:Failed to connect"));
    }

    @Test
    public void getWithJsonTextKeepsWholeNumbers() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        api.search("{\"page\":1}", new Rec<User>() {});
        // A JSON string on a GET becomes query parameters, and the number 1 must come out as
        // page=1, not in a decimal form.
        assertEquals("/s?page=1", server.takeRequest(5, TimeUnit.SECONDS).getPath());
    }

    @Test
    public void objectMethodsAndMissingCallbackKeepTheRequestThread() throws Exception {
        // Object methods on the proxy are answered locally and send no request.
        api.hashCode();
        assertNotNull(api.toString());
        // A call without a callback sends nothing, yet the next call still goes out; the request
        // count of 1 shows only the page=2 request reached the server.
        api.search("{}", null);
        server.enqueue(new MockResponse().setBody("{}"));
        api.search("{\"page\":2}", new Rec<User>() {});
        assertEquals("/s?page=2", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void cacheTypeReachesTheRequest() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        Rec<User> rec = new Rec<User>() {};
        api.noCache(rec);
        // NO_CACHE adds Cache-Control: no-cache to the request.
        assertEquals("no-cache", server.takeRequest(5, TimeUnit.SECONDS).getHeader("Cache-Control"));
        Rec<User> forced = new Rec<User>() {};
        // FORCE_CACHE with nothing cached fails with the server-error text without contacting the
        // server, so the request count stays at 1.
        api.forceCache(forced);
        waitFor(forced, 1);
        assertEquals("fail:" + forced.getServerErrorStr(), forced.got.get(0));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void mapValueFillsPathAndStaysInBodyAndInterceptStopsCallbacks() throws Exception {
        server.enqueue(new MockResponse().setBody("[]"));
        Rec<User> rec = new Rec<User>() {};
        rec.stop = true;
        Map<String, Object> p = new HashMap<>();
        p.put("id", "9");
        // The map's "id" fills the path and is still serialized into the body.
        api.post(p, null, rec);
        RecordedRequest req = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/user/9/all", req.getPath());
        assertEquals("{\"id\":\"9\"}", req.getBody().readUtf8());
        waitFor(rec, 1);
        // With intercept returning true, neither the raw nor the parsed callback follows.
        assertEquals(Collections.singletonList("stop"), rec.got);
        // After the call the caller's map no longer holds "id".
        assertFalse(p.containsKey("id"));
    }
}
