/*
 * Sends a synthetic horizontal drag to a view as one down, ten moves and one up event.
 */
package com.fenvivik;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** A finger on a view, as the tests' user moves it. */
public final class Touch {

    /** A touch from fromX to toX across the middle of the view, in ten steps; the caller idles after. */
    public static void drag(View view, float fromX, float toX) {
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Each step moves a tenth of the way, 10 ms apart. From 100 to 300 the moves land at
            // 120, 140 and so on up to 300.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
