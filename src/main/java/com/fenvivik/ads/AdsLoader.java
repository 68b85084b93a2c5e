/*
 * Detects whether the soft keyboard is open. load attaches a global-layout listener to the content
 * root, which compares the window's visible frame with the root height after every layout pass.
 * The callback fires only when the open or closed state flips. The listener is handed to the
 * GlobalLayoutRemover that load returns.
 */
package com.fenvivik.ads;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.fenvivik.layout.util.DensityUtil;

/**
 * Watches the activity's layout and reports whether the soft keyboard is open.
 **/
public class AdsLoader {

    /**
     * The visible frame must be this much shorter than the root for the keyboard to count as open.
     */
    private static final float KEYBOARD_MIN_HEIGHT_DP = 100;

    /**
     * Calls the callback with the keyboard's state each time it changes, until the returned
     * releasable is cleaned up.
     */
    public static Releasable load(final Activity activity, final BooleanCallback callback) {
        final View rootView = getRootView(activity);
        // The threshold is converted once, when load is called, so each layout pass does a plain
        // pixel comparison.
        final float threshold = DensityUtil.dpToPx(activity, KEYBOARD_MIN_HEIGHT_DP);

        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrame = new Rect();
            // Starts false, so no callback fires until the keyboard first opens.
            private boolean keyboardOpen = false;

            @Override
            public void onGlobalLayout() {
                rootView.getWindowVisibleDisplayFrame(visibleFrame);
                // For example, a 2000 px root with a 1200 px visible frame leaves an 800 px gap.
                // Against a 300 px threshold, that counts as open.
                boolean open = rootView.getRootView().getHeight() - visibleFrame.height() > threshold;
                if (open != keyboardOpen) {
                    keyboardOpen = open;
                    callback.onResult(open);
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        return new GlobalLayoutRemover(activity, listener);
    }

    /**
     * The root of the activity's content view.
     */
    public static View getRootView(Activity activity) {
        // Before setContentView has run, the content frame has no child and this returns null.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
