/*
 * Test helper that runs queued main-Looper tasks in a loop, pausing 20 ms per pass, until the
 * condition holds or 20 s have passed, then asserts the condition. The latch form treats a count
 * of zero as done, and a condition already true returns without sleeping.
 */
package ru.cyvatix.core;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs what the library posts to the main Looper, the test's own thread under Robolectric, until
 * the condition holds or 20 s have passed.
 */
public final class MainLooper {

    public static void idleUntil(final CountDownLatch done) throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.getCount() == 0;
            }
        });
    }

    public static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last pass runs tasks posted during the final sleep, so a callback that lands right
        // at the deadline still counts before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("callbacks still missing", done.call());
    }
}
