package com.galbelia.mm;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.fenvatro.bean.CityBean;
import com.fenvatro.network.GetData;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import server.Backend;

/**
 * Base of the screens' tests: the backend replacement runs in-process on a free port, GetData points at
 * it, and the main looper is run while a reply is awaited.
 */
public abstract class AppTest {

    static {
        if (System.getProperty(GetData.SERVER_PROPERTY) == null) {
            try {
                Backend backend = Backend.start(0);
                System.setProperty(GetData.SERVER_PROPERTY, "http://127.0.0.1:" + backend.port() + "/");
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Each test's App makes its own Volley queue; its five threads are stopped after the test, or a
     * whole run piles up the queues of every test.
     */
    @After
    public void stopRequestQueues() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof NetworkDispatcher) ((NetworkDispatcher) t).quit();
            if (t instanceof CacheDispatcher) ((CacheDispatcher) t).quit();
        }
    }

    /** The backend's reply to the URL, asked directly rather than through a screen. */
    public static String get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Saves the server's 北京市 (city 10) as the chosen city, as the city picker does. */
    public static void chooseBeijing() {
        CityBean city = new CityBean();
        city.cityid = 10;
        city.name = "北京市";
        city.abc = "beijing";
        App.getInstance().setCity(city);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity that the given one started last, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
