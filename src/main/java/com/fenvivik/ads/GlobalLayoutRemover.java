/*
 * Removes a global layout listener from an activity's root view when cleanUp is called, holding
 * both the activity and the listener only through weak references so neither is kept alive. If
 * either has been collected, removal is skipped. The references are cleared afterwards, so a
 * repeated call does nothing.
 */
package com.fenvivik.ads;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A releasable for removing a {@link android.view.ViewTreeObserver.OnGlobalLayoutListener} when cleaning up.
 **/
public class GlobalLayoutRemover implements Releasable {
    private WeakReference<Activity> activityRef;
    private WeakReference<ViewTreeObserver.OnGlobalLayoutListener> listenerRef;

    public GlobalLayoutRemover(Activity activity, ViewTreeObserver.OnGlobalLayoutListener listener) {
        activityRef = new WeakReference<Activity>(activity);
        listenerRef = new WeakReference<ViewTreeObserver.OnGlobalLayoutListener>(listener);
    }

    @Override
    public void cleanUp() {
        Activity activity = activityRef.get();
        ViewTreeObserver.OnGlobalLayoutListener listener = listenerRef.get();

        if(activity != null && listener != null) {

            View rootView = AdsLoader.getRootView(activity);

            // API 16 renamed the removal method, so older devices need
            // removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT >= 16) {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            } else {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
            }
        }

        activityRef.clear();
        listenerRef.clear();
    }
}
