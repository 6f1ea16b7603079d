/*
 * Robolectric tests of AdRequestManager against the shared test server. They cover app status
 * fetching and its local schedule, common form parameters and answer mapping in postWithCheck,
 * encrypted result reports, and retrying a JSON list of URLs. The server is shared and earlier
 * tests may already have hit the same paths, so several tests count requests before acting.
 * Callbacks run on worker threads, so results are polled with TestServer.await.
 */
package com.db.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.db.android.api.callback.ApiCallback;
import com.db.android.api.url.ServerUrls;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdRequestManagerTest {

    private static final String APP_SWITCH = "/dbGold/getAppSwitch.do";
    private static final String ACTIVITY = "/dbGold/postActivityInfo.do";

    private final AdServer server = TestServer.SERVER;
    private Application app;
    private AdRequestManager manager;

    /** Records the last result a callback got. */
    private static final class Result extends ApiCallback {
        /**
         * Marked volatile so the polling thread sees the write made on the request thread. Null
         * means no answer has arrived yet.
         */
        volatile String result;

        @Override
        public void onSuccess(String requestUrl, String responseString) {
            result = "success " + requestUrl + " " + responseString;
        }

        @Override
        public void onFail(int errorCode, String errorMsg) {
            result = "fail " + errorCode + " " + errorMsg;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AdRequestManager.init(app);
        manager = AdRequestManager.getInstance(app);
        AdConfig.setAppKey("appkey1");
        AdConfig.setKey(TestServer.KEY);
    }

    private static Result await(Result callback) throws InterruptedException {
        TestServer.await(() -> callback.result != null);
        return callback;
    }

    @Test
    public void fetchAppStatusStoresNextTimeAndSkipsUntilThen() throws Exception {
        // The count taken first lets the last check show that the second fetch sent no request.
        int before = server.requests(APP_SWITCH).size();
        Result first = await(newFetch());
        assertTrue(first.result, first.result.startsWith("success " + ServerUrls.appSwitchUrl));
        // The response JSON starts at the first brace after the URL prefix. Its nextTime must
        // equal the value stored under dbtime in the dbfile preferences.
        long nextTime = new JSONObject(first.result.substring(first.result.indexOf('{'))).getLong("nextTime");
        assertEquals(nextTime, app.getSharedPreferences("dbfile", Context.MODE_PRIVATE).getLong("dbtime", 0));

        Result second = newFetch();
        // The second fetch answers synchronously, so it is checked without waiting. requestUrl is
        // empty, which produces the two spaces, and the body is "on schedule".
        assertEquals("success  on schedule", second.result);
        assertEquals(before + 1, server.requests(APP_SWITCH).size());
    }

    private Result newFetch() {
        Result callback = new Result();
        manager.fetchAppStatus(app, callback);
        return callback;
    }

    @Test
    public void fetchAppStatusReportsServerCodeAndMissingNetwork() throws Exception {
        AdConfig.setAppKey("");
        // An empty app key must end in code 1 with "no appkey". The result is awaited because it
        // arrives from another thread.
        assertEquals("fail 1 no appkey", await(newFetch()).result);

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, the next fetch must fail at once with 10001, even though the app
        // key is still empty, and it is checked without waiting.
        assertEquals("fail 10001 NET_ERROR", newFetch().result);
    }

    @Test
    public void postWithCheckSendsFormAndMapsAnswers() throws Exception {
        Map<String, String> data = new HashMap<String, String>();
        // fillCommonParams adds appkey, packagename and version, which the form checks below
        // expect.
        manager.fillCommonParams(data);
        data.put("key", "report");
        Result ok = new Result();
        manager.postWithCheck(ServerUrls.postActivityInfoUrl, data, ok);
        assertTrue(await(ok).result, ok.result.startsWith("success"));
        Map<String, String> form = TestServer.last(ACTIVITY).params;
        assertEquals("appkey1", form.get("appkey"));
        assertEquals(app.getPackageName(), form.get("packagename"));
        assertEquals(AdConfig.VERSION, form.get("version"));

        Result refused = new Result();
        manager.postWithCheck(ServerUrls.postActivityInfoUrl, new HashMap<String, String>(), refused);
        // An empty map has no key field, and the expected answer is fail 10002 "no key".
        assertEquals("fail 10002 no key", await(refused).result);

        Result notJson = new Result();
        manager.postWithCheck(TestServer.url("note.txt"), data, notJson);
        // The answer from this URL is not JSON, so it must map to 10003 JSON_ERROR.
        assertEquals("fail 10003 JSON_ERROR", await(notJson).result);
    }

    @Test
    public void reportResultPostsEncryptedParams() throws Exception {
        int before = server.requests(ACTIVITY).size();
        AdRequestManager.reportResult(app, "shown", 7);
        TestServer.await(() -> server.requests(ACTIVITY).size() == before + 1);
        // The key field is decrypted with the test secret key. The plain text holds name:value
        // pairs such as code:7.
        String params = TestServer.decrypt(TestServer.last(ACTIVITY).params.get("key"));
        assertTrue(params, params.contains("msg:shown"));
        assertTrue(params, params.contains("code:7"));
        assertTrue(params, params.contains("appkey:appkey1"));
        assertTrue(params, params.contains("packagename:" + app.getPackageName()));
    }

    @Test
    public void retryUrlsRequestsEachUrlOfAJsonArray() throws Exception {
        int before = server.requests.size();
        // Text that is not a JSON array must send nothing, so only the two URLs below add to the
        // count.
        manager.retryUrls("not an array");
        manager.retryUrls("[\"" + TestServer.url("retry/u1") + "\",\"" + TestServer.url("retry/u2") + "\"]");
        TestServer.await(() -> server.requests.size() == before + 2);
        assertEquals("GET", TestServer.last("/retry/u1").method);
        assertEquals("GET", TestServer.last("/retry/u2").method);
    }
}
