package app.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import app.settings.AppSettings;
import app.timing.AppContext;
import net.rentarex.RequestBuilder;
import stub.server.RewardsServer;
import testing.Backend;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import testing.AppRunner;

/**
 * Registration and user info as RewardsFragment requests them, through RequestBuilder and the
 * handlers, against the backend stand-in.
 */
@RunWith(AppRunner.class)
public class UserRequestsTest {
    private RewardsServer server;
    private ApiRequests requests;

    @Before
    public void setUp() throws Exception {
        AppContext.application = RuntimeEnvironment.getApplication();
        server = Backend.start();
        ApiRequests.instance = null;
        requests = ApiRequests.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
        ApiRequests.instance = null;
    }

    private interface Handler {
        RequestBuilder.ResponseCallback of(ApiRequests.DataCallback callback);
    }

    // posts as RewardsFragment does and waits: {data} or {null, failure}
    private static Object[] post(String path, Map<String, String> headers, JSONObject body, Handler handler) throws Exception {
        Object[] result = new Object[2];
        CountDownLatch done = new CountDownLatch(1);
        RequestBuilder.sendPost(AppSettings.baseUrl + path, headers, body, handler.of(new ApiRequests.DataCallback() {
            @Override
            public void onSuccess(Object data) {
                result[0] = data;
                done.countDown();
            }

            @Override
            public void onRequestFailed(String reason) {
                result[1] = reason;
                done.countDown();
            }
        }));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result;
    }

    private Object[] register(String sid) throws Exception {
        requests.sessionId = sid;
        Map<String, String> headers = new HashMap<>();
        headers.put("sid", sid);
        return post("/api/user/register/v8", headers, new JSONObject().put("sid", sid).put("country", "IN"),
                callback -> new UserRegisterHandler(requests, callback));
    }

    private Object[] userInfo() throws Exception {
        Map<String, String> headers = new HashMap<>();
        headers.put("uid", requests.userId);
        headers.put("token", requests.token);
        headers.put("sid", requests.sessionId);
        return post("/api/user/index/info/v8", headers, RequestBuilder.buildBaseJson().put("uid", requests.userId),
                callback -> new EarnMoneyPageHandler(requests, callback));
    }

    @Test
    public void registrationStoresTheUserAndUserInfoComesWithIt() throws Exception {
        JSONObject user = (JSONObject) register("sid-1")[0];
        assertEquals(user.getString("uid"), requests.userId);
        assertEquals(user.getString("token"), requests.token);
        assertFalse(requests.token.isEmpty());

        JSONObject info = (JSONObject) userInfo()[0];
        assertEquals(0, info.getJSONObject("balance").getLong("goldCoinsTotal"));
        assertTrue(info.getJSONArray("banner").length() > 0);
        assertTrue(info.getString("avatarSmall").startsWith(server.url()));
    }

    @Test
    public void aNonZeroCodeFailsWithTheServersMessage() throws Exception {
        register("sid-2");
        requests.token = "stale";
        Object[] result = userInfo();
        assertEquals("getEarnMoneyPageInfo fail with code 1002 message:invalid token", result[1]);
    }

    @Test
    public void aRegistrationReplyWithoutDataFailsAndStoresNothing() throws Exception {
        String[] failure = new String[1];
        new UserRegisterHandler(requests, new ApiRequests.DataCallback() {
            @Override
            public void onSuccess(Object data) {
                failure[0] = "success";
            }

            @Override
            public void onRequestFailed(String reason) {
                failure[0] = reason;
            }
        }).onSuccess(new JSONObject("{\"code\":0,\"message\":\"success\"}"));
        assertTrue(failure[0], failure[0].startsWith("userRegister fail for respone parse fail"));
        assertEquals("", requests.token);
    }
}
