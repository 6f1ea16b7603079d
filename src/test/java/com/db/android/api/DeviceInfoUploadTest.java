/*
 * Checks that AdSystem.init uploads device information once. The upload is a POST to the register
 * endpoint with a plain appkey and an encrypted key field holding appkey, package name and model.
 * Afterwards the isUploadDeviceInfos preference is true, and a second init sends nothing.
 */
package com.db.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUploadTest {

    private static final String REGISTER = "/dbGold/deviceRegister.do";

    @Test
    public void initUploadsEncryptedDeviceInfoOnce() throws Exception {
        AdServer server = TestServer.SERVER;
        Application app = RuntimeEnvironment.getApplication();
        // A comma decimal separator, as on a German device.
        Locale.setDefault(Locale.GERMANY);

        AdSystem.getInstance(app).init("appkey1", TestServer.KEY);
        // Runs the main looper's pending work, including posts delayed by up to five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestServer.await(() -> app.getSharedPreferences("dbfile", 0).getBoolean("isUploadDeviceInfos", false));
        List<AdServer.Request> posts = server.requests(REGISTER);
        assertEquals(1, posts.size());
        assertEquals("appkey1", posts.get(0).params.get("appkey"));
        // The key field is decrypted with the test secret key before its name:value pairs are
        // checked.
        String params = TestServer.decrypt(posts.get(0).params.get("key"));
        assertTrue(params, params.contains("appkey:appkey1"));
        assertTrue(params, params.contains("packagename:" + app.getPackageName()));
        assertTrue(params, params.contains("model:35"));

        AdSystem.getInstance(app).init("appkey1", TestServer.KEY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The pause lets any second upload reach the server before the count is checked.
        Thread.sleep(300);
        assertEquals(1, server.requests(REGISTER).size());
    }
}
