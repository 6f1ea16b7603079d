/*
 * Robolectric tests of AdSystem start-up and logging. init with an empty app key must contact the
 * app switch endpoint but leave isInit false and create no caches. A valid key must set isInit,
 * send appkey and channel, create the images and videos directories under the cache dir, and set
 * up ImageCache with AdConfig.imagePath. setLogState is checked through the adSdk log tag.
 */
package com.db.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.db.android.api.bitmap.core.ImageCache;
import com.db.android.api.utils.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdSystemTest {

    private static final String APP_SWITCH = "/dbGold/getAppSwitch.do";

    @Test
    public void initMakesCachesOnlyWhenServerAnswersCodeZero() throws Exception {
        AdServer server = TestServer.SERVER;
        Application app = RuntimeEnvironment.getApplication();
        File images = new File(app.getCacheDir(), "images");

        AdSystem.getInstance(app).init("", TestServer.KEY, "ch1");
        TestServer.await(() -> server.requests(APP_SWITCH).size() == 1);
        // The pause gives an init that should not succeed time to create caches before the
        // negative checks.
        Thread.sleep(300);
        assertFalse(AdSystem.isInit);
        assertFalse(images.exists());
        assertNull(ImageCache.instance);

        AdSystem.getInstance(app).init("appkey1", TestServer.KEY, "ch1");
        TestServer.await(() -> AdSystem.isInit);
        List<AdServer.Request> requests = server.requests(APP_SWITCH);
        assertEquals(2, requests.size());
        // The second request carries the valid key and the channel passed to init.
        assertEquals("appkey1", requests.get(1).params.get("appkey"));
        assertEquals("ch1", requests.get(1).params.get("channel"));
        assertTrue(images.isDirectory());
        assertTrue(new File(app.getCacheDir(), "videos").isDirectory());
        assertNotNull(ImageCache.instance);
        assertEquals(images.getPath(), AdConfig.imagePath);
    }

    @Test
    public void setLogStateSwitchesLoggerOutput() {
        AdSystem.setLogState(true);
        Logger.d("shown");
        AdSystem.setLogState(false);
        Logger.d("hidden");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("adSdk");
        // There is exactly one entry, because the message logged while logging was off must not
        // appear.
        assertEquals(1, logs.size());
        assertEquals("shown", logs.get(0).msg);
    }
}
