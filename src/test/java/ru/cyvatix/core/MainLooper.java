package ru.cyvatix.core;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs what the library posts to the main Looper, the test's own thread under Robolectric, until
 * the latch is down or 20 s have passed.
 */
public final class MainLooper {

    public static void idleUntil(CountDownLatch done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (done.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("callbacks still missing", 0, done.getCount());
    }
}
