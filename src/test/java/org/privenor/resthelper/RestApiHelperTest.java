/*
 * Tests RestApiHelper's GET, form POST, JSON POST and multipart calls against a real JDK
 * HttpServer on the loopback address. A fresh server is started before each test and stopped after
 * it. Its single handler records what arrived in mSeen and always answers 201 with {"ok":true} and
 * an X-Answer header. Each test makes a helper call, then checks both what the server recorded and
 * what the helper returned. The last test also stops the server early to check how calls behave
 * when the connection fails.
 */
package org.privenor.resthelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RestApiHelperTest {
    /**
     * Parses the answer text into a JSONObject for the helpers that take a JSONManipolator.
     */
    private static final JSONManipolator<JSONObject> AS_OBJECT = new JSONManipolator<JSONObject>() {
        @Override
        public JSONObject handleObject(String json) throws JSONException {
            return new JSONObject(json);
        }
    };

    private HttpServer mServer;
    private String mUrl;
    /** What the server saw last: method, uri, body, and each request header. */
    private final Map<String, String> mSeen = new HashMap<String, String>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so parallel or repeated runs don't collide.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            // Cleared on every request, so an assertion can never pass on a value left over from
            // an earlier call.
            mSeen.clear();
            // Keys are lower-cased so tests can look up names such as "content-type" whatever case
            // the server stores them in. Only the first value of each header is kept.
            exchange.getRequestHeaders().forEach((name, values) -> mSeen.put(name.toLowerCase(), values.get(0)));
            mSeen.put("method", exchange.getRequestMethod());
            mSeen.put("uri", exchange.getRequestURI().toString());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            mSeen.put("body", body.toString(StandardCharsets.UTF_8.name()));
            byte[] answer = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("X-Answer", "yes");
            // The fixed length is known up front. Using 201 rather than 200 lets a test tell a
            // status actually read from the response apart from a default.
            exchange.sendResponseHeaders(201, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        mServer.start();
        // The port is read back because it was chosen at bind time. The trailing slash lets
        // helpers append a path such as "items".
        mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    /**
     * Turns consecutive arguments into key/value pairs; an odd last argument is dropped.
     */
    private static List<NameValuePair> pairs(String... keyValues) {
        NameValuePair[] pairs = new NameValuePair[keyValues.length / 2];
        for (int i = 0; i < pairs.length; i++) {
            pairs[i] = new BasicNameValuePair(keyValues[2 * i], keyValues[2 * i + 1]);
        }
        return Arrays.asList(pairs);
    }

    @Test
    public void getJsonSendsPairsOrAParamsListWithHeaders() {
        // In the varargs form the value is percent-encoded, so "&" and "=" stay inside b instead
        // of starting new parameters: space becomes %20, & becomes %26 and = becomes %3D.
        JSONObject answer = RestApiHelper.jsonGetRequest(AS_OBJECT, JSONObject.class, mUrl, "items", "a", "1", "b", "2 & c=3");
        assertTrue(answer.optBoolean("ok"));
        assertEquals("GET", mSeen.get("method"));
        assertEquals("/items?a=1&b=2%20%26%20c%3D3", mSeen.get("uri"));
        assertEquals("application/json", mSeen.get("accept"));

        // In the list form the second list is sent as request headers. A space in the query
        // becomes %20.
        answer = RestApiHelper.jsonGetRequest(AS_OBJECT, JSONObject.class, mUrl, "items", pairs("q", "x y"), pairs("X-Key", "k"));
        assertTrue(answer.optBoolean("ok"));
        assertEquals("/items?q=x%20y", mSeen.get("uri"));
        assertEquals("k", mSeen.get("x-key"));
    }

    @Test
    public void getStreamHandsTheBodyToTheStreamParser() {
        StreamManipolator<String> asText = new StreamManipolator<String>() {
            @Override
            public String handleStream(InputStream stream) {
                try {
                    return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
                } catch (java.io.IOException e) {
                    return null;
                }
            }
        };
        // With null pairs the URI carries no query string at all, not even a "?".
        assertEquals("{\"ok\":true}", RestApiHelper.jsonGetRequest(asText, String.class, mUrl, "raw", null, null));
        assertEquals("/raw", mSeen.get("uri"));
    }

    @Test
    public void formPostsSendTheEncodedPairs() {
        assertTrue(((JSONObject) RestApiHelper.login(AS_OBJECT, mUrl, "login", "user", "anna", "pass", "a b")).optBoolean("ok"));
        assertEquals("POST", mSeen.get("method"));
        assertEquals("/login", mSeen.get("uri"));
        // Form bodies encode a space as "+", unlike the %20 used in query strings.
        assertEquals("user=anna&pass=a+b", mSeen.get("body"));
        assertEquals("application/x-www-form-urlencoded", mSeen.get("content-type"));

        // This call takes the full URL, with no separate path argument.
        assertTrue(RestApiHelper.jsonPostRequest(AS_OBJECT, JSONObject.class, mUrl + "form", "k", "v").optBoolean("ok"));
        assertEquals("/form", mSeen.get("uri"));
        assertEquals("k=v", mSeen.get("body"));
        assertEquals("application/x-www-form-urlencoded", mSeen.get("content-type"));

        assertTrue(RestApiHelper.jsonEncodedPostRequest(AS_OBJECT, JSONObject.class, mUrl, "encoded", "k", "w").optBoolean("ok"));
        assertEquals("/encoded", mSeen.get("uri"));
        assertEquals("k=w", mSeen.get("body"));
    }

    @Test
    public void jsonAndHeaderPostsGiveBodyHeadersAndStatus() {
        // The non-ASCII text arrives intact because the handler decodes the body as UTF-8.
        RestApiHelper.RestBundle bundle = RestApiHelper.getJsonFromPOSTRequest(mUrl, "json", "{\"x\":\"città €\"}");
        assertEquals("{\"x\":\"città €\"}", mSeen.get("body"));
        assertEquals("application/json", mSeen.get("content-type"));
        assertEquals("{\"ok\":true}", bundle.body);
        // The JDK server normalises header names to an initial capital followed by lower case, so
        // X-Answer goes out as X-answer. That is the key the bundle's map holds.
        assertEquals("yes", bundle.headers.get("X-answer"));
        assertEquals(201, bundle.statusCode);

        bundle = RestApiHelper.getBundlePOSTRequest(mUrl + "session", pairs("k", "v"), pairs("X-Key", "k"));
        assertEquals("k", mSeen.get("x-key"));
        assertEquals("k=v", mSeen.get("body"));
        assertEquals(201, bundle.statusCode);
    }

    @Test
    public void sendImagePostsTheFileAsMultipart() throws Exception {
        File image = File.createTempFile("thumbnail", ".png");
        try (FileWriter writer = new FileWriter(image)) {
            writer.write("IMAGE-BYTES");
        }
        assertTrue(RestApiHelper.sendImage(null, mUrl + "upload", image));
        assertTrue(mSeen.get("content-type").startsWith("multipart/form-data"));
        assertTrue(mSeen.get("body").contains("name=\"thumbnail\""));
        assertTrue(mSeen.get("body").contains("IMAGE-BYTES"));
        assertTrue(mSeen.get("body").contains("102"));
    }

    @Test
    public void failuresGiveNullOrAnEmptyBody() throws Exception {
        // Always throws, to show that a parse failure comes back as null rather than as an
        // exception.
        JSONManipolator<JSONObject> failing = json -> {
            throw new JSONException("unreadable");
        };
        assertNull(RestApiHelper.jsonGetRequest(failing, JSONObject.class, mUrl, "items"));
        assertNull(RestApiHelper.login(failing, mUrl, "login", "user", "anna"));
        // The result class does not match the JSONObject that the parser returns, and the call
        // gives null.
        assertNull(RestApiHelper.jsonPostRequest(AS_OBJECT, String.class, mUrl, "k", "v"));
        assertNull(RestApiHelper.getBundlePOSTRequest(mUrl, pairs("k", "v"), null));
        assertNull(RestApiHelper.getJsonFromPOSTRequest(mUrl, "json", null));
        // A file that does not exist gives false instead of throwing.
        assertFalse(RestApiHelper.sendImage(null, mUrl + "upload", new File("missing.png")));

        // From here on every connection fails. The GET and encoded POST calls then give null,
        // while getJsonFromGETRequest gives an empty string.
        mServer.stop(0);
        assertNull(RestApiHelper.jsonGetRequest(AS_OBJECT, JSONObject.class, mUrl, "items", "a", "1"));
        assertNull(RestApiHelper.jsonEncodedPostRequest(AS_OBJECT, JSONObject.class, mUrl, "encoded"));
        assertEquals("", RestApiHelper.getJsonFromGETRequest(mUrl, "items", Collections.<NameValuePair>emptyList(), null));
    }
}
