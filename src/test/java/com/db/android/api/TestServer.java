package com.db.android.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HexFormat;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import adserver.AdServer;

/**
 * Starts the ad server stand-in once per JVM, before any SDK class loads, and points the SDK at
 * it. Its folder holds ad.png and note.txt.
 */
final class TestServer {

    /**
     * This is 16 UTF-8 bytes, so decrypt uses AES-128.
     */
    static final String KEY = "0123456789abcdef";
    /**
     * Static setup runs once per JVM, and every test class shares this server.
     */
    static final AdServer SERVER = start();

    private static AdServer start() {
        try {
            File dir = Files.createTempDirectory("adserver").toFile();
            try (InputStream png = TestServer.class.getResourceAsStream("/ad.png")) {
                Files.copy(png, new File(dir, "ad.png").toPath());
            }
            Files.writeString(new File(dir, "note.txt").toPath(), "not json");
            // Port 0 lets the system pick a free port, and port() reports the one in use.
            AdServer server = new AdServer(0, dir);
            // Set during static setup, ahead of the SDK calls in each test's setUp.
            System.setProperty("db.api.baseUrl", "http://localhost:" + server.port() + "/");
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String url(String path) {
        return "http://localhost:" + SERVER.port() + "/" + path;
    }

    /** The last request the stand-in got for a path. */
    static AdServer.Request last(String path) {
        List<AdServer.Request> requests = SERVER.requests(path);
        // Throws IndexOutOfBoundsException if the path was never requested.
        return requests.get(requests.size() - 1);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Past the deadline, assertTrue fails the test with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs tasks posted to the main looper, so callbacks posted there run on this thread.
            shadowOf(Looper.getMainLooper()).idle();
            // Gives background download threads time to progress between checks.
            Thread.sleep(20);
        }
    }

    /** Decrypts the "key" parameter the SDK sends (AES/CBC, hex). */
    static String decrypt(String hex) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 3, 4, 5, 6, 7, 8}));
        return new String(cipher.doFinal(HexFormat.of().parseHex(hex)), StandardCharsets.UTF_8);
    }
}
