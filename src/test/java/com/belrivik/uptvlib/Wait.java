/*
 * Polls a supplier every 20 ms, idling Robolectric's main looper before each read, and returns its
 * first non-null value, failing the test after 20 seconds.
 */
package com.belrivik.uptvlib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.Supplier;

/** Runs the main looper until a task's result has arrived (onPostExecute is posted to it). */
public final class Wait {
    private Wait() {
    }

    public static <T> T until(Supplier<T> result) {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = result.get();
            if (value != null) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // fail throws, so the return below is only reached by the compiler's reckoning.
        fail("No result within 20 s");
        return null;
    }
}
