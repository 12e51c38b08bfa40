/*
 * Polls from the test thread every 20 ms. Once the deadline passes it fails the test with an
 * AssertionError.
 */
package com.lanvenex.cast;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Waits for work on background threads: runs the main looper until the condition holds (30 s at most unless told). */
public final class Waits {

    private Waits() {
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(condition, 30000);
    }

    public static void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            // The deadline is checked only while the condition is still false, so a condition that
            // becomes true in time always passes.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling first runs anything background threads posted to the main looper. The sleep
            // then gives those threads time to work.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
