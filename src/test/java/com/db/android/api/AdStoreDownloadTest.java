/*
 * Robolectric tests of media and image downloading, checked through AdInfoStore flags. They cover
 * downloadMedia saving an ad's first URL and setting isSave, the cases that must send nothing, a
 * 404, MediaDownloadCallback clearing isDownloading and passing the status on, deleteFileAsync
 * removing a cached file, and ImageLoader.downloadImages caching each image of an ad. Helpers
 * store ads whose URLs point at the shared test server. Waits poll the database because the work
 * runs on background threads.
 */
package com.db.android.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.db.android.api.bitmap.core.ImageCache;
import com.db.android.api.callback.ApiCallback;
import com.db.android.api.entity.InfoEntity;
import com.db.android.api.http.HttpClient;
import com.db.android.api.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdStoreDownloadTest {

    private final AdServer server = TestServer.SERVER;
    private Application app;
    private AdInfoStore store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AdSystem.init(app);
        store = AdInfoStore.getInstance(app);
    }

    /**
     * Builds JSON array text of server URLs and stores it. For example, paths a and b give
     * ["url(a)","url(b)"], and no paths give just ].
     */
    private InfoEntity storeAd(String adId, String... paths) {
        StringBuilder urls = new StringBuilder();
        for (String path : paths) {
            urls.append(urls.length() == 0 ? "[" : ",").append('"').append(TestServer.url(path)).append('"');
        }
        InfoEntity entity = new InfoEntity(adId, urls.append(']').toString());
        store.update(entity);
        return entity;
    }

    @Test
    public void downloadMediaSavesFirstUrlAndMarksTheAd() throws Exception {
        AdRequestManager manager = AdRequestManager.getInstance(app);
        File path = new File(AdConfig.videoPath, "media/ad1");
        // The file must hold the bytes of ad.png, the first URL. second.png is listed so that
        // using a later URL would fail the comparison.
        manager.downloadMedia(app, path.getPath(), storeAd("ad1", "ad.png", "second.png"));
        TestServer.await(() -> store.findByAdId("ad1").getIsSave() == 1);
        assertEquals(0, store.findByAdId("ad1").getIsDownloading());
        try (InputStream png = getClass().getResourceAsStream("/ad.png")) {
            assertArrayEquals(png.readAllBytes(), Files.readAllBytes(path.toPath()));
        }

        int requests = server.requests.size();
        // Neither an ad that is already saved nor an id missing from the store may send a request.
        // Both entities carry null URLs.
        manager.downloadMedia(app, path.getPath(), new InfoEntity("ad1", null));
        manager.downloadMedia(app, path.getPath(), new InfoEntity("not-stored", null));
        assertEquals(requests, server.requests.size());

        // A 404 must clear isDownloading without setting isSave.
        manager.downloadMedia(app, new File(AdConfig.videoPath, "ad2").getPath(), storeAd("ad2", "missing.mp4"));
        TestServer.await(() -> server.requests("/missing.mp4").size() == 1 && store.findByAdId("ad2").getIsDownloading() == 0);
        assertEquals(0, store.findByAdId("ad2").getIsSave());

        // With the caller's callback: a failed download clears the flag and tells the caller.
        InfoEntity media = storeAd("ad6", "missing.gif");
        media.setIsDownloading(1);
        store.update(media);
        String[] failure = new String[1];
        // The download is started directly so that the caller's own callback can be passed to
        // MediaDownloadCallback.
        HttpClient.getInstance(app).download(TestServer.url("missing.gif"), new File(AdConfig.videoPath, "ad6").getPath(),
                new MediaDownloadCallback(manager, media, app, new ApiCallback() {
                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        failure[0] = errorCode + "";
                    }
                }));
        TestServer.await(() -> failure[0] != null);
        // The HTTP status reaches the caller unchanged, because HttpClient passes non-200 codes to
        // onFail.
        assertEquals("404", failure[0]);
        assertEquals(0, store.findByAdId("ad6").getIsDownloading());
    }

    @Test
    public void deleteFileAsyncRemovesTheMediaFile() throws Exception {
        String url = TestServer.url("clip.mp4");
        File file = new File(CommonUtils.getFilePath(url));
        // The file is written where CommonUtils.getFilePath maps the URL, which is the path
        // deletion is expected to use.
        Files.writeString(file.toPath(), "clip");
        AdRequestManager.deleteFileAsync(url);
        TestServer.await(() -> !file.exists());
    }

    @Test
    public void downloadImagesCachesEachImageAndSetsIsSave() throws Exception {
        // The two query strings make two distinct cache keys for the same image.
        storeAd("ad3", "ad.png?n=1", "ad.png?n=2");
        ImageLoader.getInstance(app).downloadImages(app, "ad3");
        TestServer.await(() -> store.findByAdId("ad3").getIsSave() == 1
                && ImageCache.instance.getBitmap(TestServer.url("ad.png?n=1")) != null
                && ImageCache.instance.getBitmap(TestServer.url("ad.png?n=2")) != null);

        InfoEntity missing = storeAd("ad4", "missing.png");
        // isSave starts at 1 so the test can show that a failed image resets it to 0.
        missing.setIsSave(1);
        store.update(missing);
        ImageLoader.getInstance(app).downloadImages(app, "ad4");
        TestServer.await(() -> store.findByAdId("ad4").getIsSave() == 0);

        // One image fails at once while the other is fetched: the ad stays unsaved.
        InfoEntity mixed = new InfoEntity("ad5", "[\"missing\",\"" + TestServer.url("ad.png?n=3") + "\"]");
        mixed.setIsSave(1);
        store.update(mixed);
        ImageLoader.getInstance(app).downloadImages(app, "ad5");
        TestServer.await(() -> ImageCache.instance.getBitmap(TestServer.url("ad.png?n=3")) != null);
        // After the good image lands, the pause gives any remaining flag update time to finish
        // before isSave is read.
        Thread.sleep(300);
        assertEquals(0, store.findByAdId("ad5").getIsSave());
    }
}
