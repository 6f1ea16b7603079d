/*
 * Runs the library end to end the way a host app would. It serves ad.png from a temporary
 * directory through a local AdServer and points the SDK at it with the db.api.baseUrl system
 * property. It then initialises AdSystem, loads the image into an ImageView, reports a result and
 * prints every request the server received. Work posted to the main looper only runs when that
 * looper is idled, so each wait idles it between checks.
 */
package com.db.android.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.db.android.api.callback.ImageCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/**
 * The library's example: a host app's part, against the ad server stand-in.
 * Run with: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        File dir = Files.createTempDirectory("ads").toFile();
        try (InputStream png = Example.class.getResourceAsStream("/ad.png")) {
            Files.copy(png, new File(dir, "ad.png").toPath());
        }
        AdServer server = new AdServer(0, dir);
        String baseUrl = "http://localhost:" + server.port() + "/";
        // Set before AdSystem is initialised, so it is in place for the first request.
        System.setProperty("db.api.baseUrl", baseUrl);
        // Sends the log output switched on by setLogState below to standard output.
        ShadowLog.stream = System.out;

        Application app = RuntimeEnvironment.getApplication();
        AdSystem.setLogState(true);
        AdSystem.getInstance(app).init("demo-appkey", "0123456789abcdef", "demo");
        runMainLooperUntil(() -> AdSystem.isInit);

        final Bitmap[] image = new Bitmap[1];
        ImageLoader.getInstance(app).loadImage(new ImageView(app), baseUrl + "ad.png", new ImageCallback() {
            @Override
            public void onImageSuccess(String url, ImageView view, Bitmap bitmap) {
                image[0] = bitmap;
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                System.out.println("image failed: " + errorCode + " " + errorMsg);
            }
        });
        runMainLooperUntil(() -> image[0] != null);

        AdRequestManager.reportResult(app, "example shown", 0);
        runMainLooperUntil(() -> server.requests("/dbGold/postActivityInfo.do").size() == 1);

        System.out.println("image: " + image[0].getWidth() + "x" + image[0].getHeight());
        for (AdServer.Request request : server.requests) {
            System.out.println("stand-in got: " + request.method + " " + request.path + " " + request.params.keySet());
        }
        server.stop();
    }

    private static void runMainLooperUntil(BooleanSupplier ready) throws InterruptedException {
        // Gives up without error after 500 rounds of about 20 ms each, roughly 10 seconds. A
        // failed wait shows up later, for example as a NullPointerException on image[0].
        for (int i = 0; i < 500 && !ready.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
