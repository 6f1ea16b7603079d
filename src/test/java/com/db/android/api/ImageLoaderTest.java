package com.db.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.db.android.api.bitmap.core.ImageCache;
import com.db.android.api.callback.ImageCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    /**
     * Loading TestServer starts the server and sets db.api.baseUrl before any SDK class reads it.
     */
    private final AdServer server = TestServer.SERVER;
    private Application app;

    /** Records what one loadImage call got, and whether it came on the main looper. */
    private static final class Shown implements ImageCallback {
        volatile Bitmap bitmap;
        volatile String failure;
        volatile boolean onMain;

        @Override
        public void onImageSuccess(String url, ImageView view, Bitmap bitmap) {
            // The first test asserts this is true, so a success callback must be posted to the
            // main looper.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            this.bitmap = bitmap;
        }

        @Override
        public void onFail(int errorCode, String errorMsg) {
            failure = errorCode + " " + errorMsg;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AdSystem.init(app);
    }

    private Shown load(ImageView view, String url) throws InterruptedException {
        Shown shown = new Shown();
        ImageLoader.getInstance(app).loadImage(view, url, shown);
        // Robolectric's main looper runs queued work only when TestServer.await idles it; the
        // condition stops on either outcome, and the wait fails after 10 seconds.
        TestServer.await(() -> shown.bitmap != null || shown.failure != null);
        return shown;
    }

    @Test
    public void loadImageShowsDownloadedImageThenServesItFromCache() throws Exception {
        String url = TestServer.url("ad.png");
        // Taken as a baseline because the shared server's request list keeps growing across tests.
        int requests = server.requests("/ad.png").size();
        ImageView view = new ImageView(app);
        Shown first = load(view, url);
        assertTrue(first.onMain);
        // The bundled ad.png is expected to be 4 pixels wide.
        assertEquals(4, first.bitmap.getWidth());
        assertSame(first.bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());

        Shown second = new Shown();
        // This call is not awaited, so the assertion below needs a cache hit to deliver the same
        // bitmap inside loadImage itself.
        ImageLoader.getInstance(app).loadImage(new ImageView(app), url, second);
        assertSame(first.bitmap, second.bitmap);
        // Both loads together made one request.
        assertEquals(requests + 1, server.requests("/ad.png").size());

        assertEquals("10000 MISSING_IMAGE_SRC", load(new ImageView(app), TestServer.url("missing.png")).failure);

        // Two loads at once: each caller gets its own result.
        Shown missing = new Shown();
        Shown shown = new Shown();
        ImageLoader.getInstance(app).loadImage(new ImageView(app), TestServer.url("missing.png?n=2"), missing);
        ImageLoader.getInstance(app).loadImage(new ImageView(app), TestServer.url("ad.png?n=2"), shown);
        // Both loads must finish, and the failing one must not turn into a failure for the other
        // caller.
        TestServer.await(() -> missing.failure != null && shown.bitmap != null);
        assertNull(shown.failure);
    }

    @Test
    public void deleteImagesAndRecycleCacheDropCachedImages() throws Exception {
        String u1 = TestServer.url("ad.png?d=1");
        String u2 = TestServer.url("ad.png?d=2");
        Bitmap b1 = load(new ImageView(app), u1).bitmap;
        load(new ImageView(app), u2);

        ImageLoader.getInstance(app).recycleCache();
        // recycleCache recycles the bitmaps it holds, including one already handed to a caller.
        assertTrue(b1.isRecycled());

        // Both URLs go in one argument, separated by a comma.
        ImageLoader.getInstance(app).deleteImages(u1 + "," + u2);
        assertNull(ImageCache.instance.getBitmap(u1));
        assertNull(ImageCache.instance.getBitmap(u2));
        int requests = server.requests("/ad.png").size();
        load(new ImageView(app), u1);
        // After deleteImages, loading the same URL downloads it again.
        assertEquals(requests + 1, server.requests("/ad.png").size());
    }
}
