/*
 * Tests ProgressWheel's press-and-hold behaviour on a wheel placed in a bare Activity. Holding
 * down for two seconds of main-looper time fills the wheel to FULL and calls onComplete once.
 * Lifting after 300 ms brings progress back to 0 with no call. Time is advanced with idleFor, so
 * the wheel's posted work runs in simulated time.
 */
package com.quarinor.mobilecbb.sport.view;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.quarinor.mobilecbb.sport.SportTestBase;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ProgressWheelTest extends SportTestBase {
    /**
     * Counts onComplete calls; JUnit creates a new test instance for each method, so each test
     * starts at 0.
     */
    private int completions;

    private ProgressWheel wheel() {
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ProgressWheel wheel = new ProgressWheel(activity);
        activity.setContentView(wheel);
        wheel.setWheelListener(new ProgressWheel.IProgressWheelListener() {
            @Override
            public void onComplete() {
                completions++;
            }
        });
        return wheel;
    }

    private static void touch(ProgressWheel wheel, int action) {
        long now = SystemClock.uptimeMillis();
        // Calls onTouchEvent directly, so only the wheel's own handler sees the event.
        wheel.onTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    @Test
    public void holdingFillsTheWheel_thenTellsTheListener() {
        ProgressWheel wheel = wheel();
        touch(wheel, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(ProgressWheel.FULL, wheel.getProgress());
        assertEquals(1, completions);
    }

    @Test
    public void releasingEarly_emptiesTheWheel_withoutTellingTheListener() {
        ProgressWheel wheel = wheel();
        touch(wheel, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touch(wheel, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Two seconds after the release, progress is back to 0, so emptying has finished within
        // that time.
        assertEquals(0, wheel.getProgress());
        assertEquals(0, completions);
    }
}
