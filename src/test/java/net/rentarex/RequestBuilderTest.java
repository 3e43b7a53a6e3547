package net.rentarex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import app.timing.AppContext;
import app.util2.DeviceInfo;
import com.sun.net.httpserver.HttpServer;
import lib.timing.sdk.util.store.KeyValueStore;
import sdk.core.ads.utils.request.http.HttpHeaders;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import testing.AppRunner;

@RunWith(AppRunner.class)
public class RequestBuilderTest {
    private final KeyValueStore store = KeyValueStore.Holder.INSTANCE;

    @Before
    public void setUp() {
        AppContext.application = RuntimeEnvironment.getApplication();
        DeviceInfo.requestParams = new HashMap<>();
        DeviceInfo.requestParams.put("device-id", "dev-1");
    }

    @After
    public void tearDown() {
        store.cache.clear();
        DeviceInfo.requestParams = null;
    }

    private static String sign(String body) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("HMAC_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder("mango|");
        for (byte b : mac.doFinal(body.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    @Test
    public void headersCarryTheBodySignatureAndDeviceParamsOverTheCallers() throws Exception {
        Map<String, String> caller = new HashMap<>();
        caller.put("uid", "u-1");
        caller.put("device-id", "mine");
        HttpHeaders headers = RequestBuilder.signHeaders(caller, "{\"uid\":\"u-1\"}");
        assertEquals(sign("{\"uid\":\"u-1\"}"), headers.headers.get("s").get(0));
        assertEquals("dev-1", headers.headers.get("device-id").get(0));
        assertEquals("u-1", headers.headers.get("uid").get(0));
        assertTrue(headers.headers.containsKey("Content-Type"));
        assertEquals(sign(""), RequestBuilder.signHeaders(null, null).headers.get("s").get(0));
    }

    @Test
    public void baseParamsTakeTheStoredIdsAndTheAdIdDecidesDtype() throws Exception {
        store.put("uuid", "uuid-1");
        store.put("AppKey", "key-1");
        store.put("organic", "1");
        JSONObject json = RequestBuilder.buildBaseJson();
        assertEquals("uuid-1", json.getString("uuid"));
        assertEquals("key-1", json.getString("appk"));
        assertEquals(1, json.getInt("organic"));
        assertEquals("", json.getString("did"));
        assertEquals(0, json.getInt("dtype"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), json.getString("bundle"));
        assertEquals("1.7.1", json.getString("sdkv"));
        assertFalse(json.has("vpn"));

        store.put("AdvertisingId", "ad-1");
        json = RequestBuilder.buildBaseJson();
        assertEquals("ad-1", json.getString("did"));
        assertEquals(2, json.getInt("dtype"));
    }

    @Test
    public void postSendsTheSignedBodyAndOnlyA200JsonReplySucceeds() throws Exception {
        Map<String, String> seen = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.put("s", exchange.getRequestHeaders().getFirst("s"));
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = "{\"code\":0}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            String[] result = new String[2];
            post(base + "/ok", result);
            assertEquals("ok {\"code\":0}", result[0]);
            assertEquals("{\"uid\":\"u-1\"}", seen.get("body"));
            assertEquals(sign(seen.get("body")), seen.get("s"));
            post(base + "/fail", result);
            assertTrue(result[0], result[0].startsWith("failed http response code not 200"));
        } finally {
            server.stop(0);
        }
    }

    private static void post(String url, String[] result) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        RequestBuilder.sendPost(url, new HashMap<>(), new JSONObject().put("uid", "u-1"), new RequestBuilder.ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                result[0] = "ok " + json;
                done.countDown();
            }

            @Override
            public void onRequestFailed(String error) {
                result[0] = "failed " + error;
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }
}
