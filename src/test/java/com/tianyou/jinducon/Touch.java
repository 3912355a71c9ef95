package com.tianyou.jinducon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

/** Test helper: a slow finger drag (no fling) up a view, then time for it to settle. */
public final class Touch {

    private Touch() {}

    /**
     * The finger moves up by dy in ten 20 ms steps, then holds, so the lift carries no velocity
     * and no fling starts. With dy 400, each step is 40 px.
     */
    public static void dragUp(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) { // then the finger rests before it lifts
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y - dy * Math.min(i, 10) / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, x, y - dy, 0));
        settle();
    }

    public static void settle() {
        // Advances the main looper's clock by one second and runs everything that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
