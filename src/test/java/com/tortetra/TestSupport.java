package com.tortetra;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.Servers;

/** Starts the server program on the test data and lets the main looper run. */
public final class TestSupport {

    private static String base;

    /** Starts the servers once on a free port and points the app's settings at them. */
    public static synchronized String servers() throws Exception {
        if (base == null) {
            HttpServer server = Servers.start(0, new File("src/test/resources/site"));
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            System.setProperty("instasave.backend", base + "sites/instagram/API.php?url=");
            System.setProperty("instasave.store", base + "store/apps/details?id=");
            System.setProperty("admobi.banners", base + "sites/AdMobi/user/banners/?os=android&location=");
            System.setProperty("admobi.billboards", base + "sites/AdMobi/user/billboards/?os=android&location=");
        }
        return base;
    }

    /** Runs the main looper, in step with the clock, until the condition holds; false if it never did. */
    public static boolean idleUntil(BooleanSupplier condition, long maxMillis) throws InterruptedException {
        for (long waited = 0; waited < maxMillis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public static void idle(long millis) throws InterruptedException {
        idleUntil(() -> false, millis);
    }
}
