/*
 * Builds a swipe-to-reveal row: the first child is pinned to the right edge behind the second, and
 * the second child slides left by its translation to uncover it. Touches are watched in
 * onInterceptTouchEvent and taken over in onTouchEvent once the finger moves sideways past the
 * touch slop. The finger moves the main view directly, and on release the row settles through
 * moveTo. moveTo is the one place that sets the translation, the action's visibility and the
 * opened flag, and it tells the listener only when that flag changes.
 */
package com.fenvivik.customviews.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row with two children: the action behind (first child), kept at the right edge, and the main
 * view in front (second child). Dragging the main view left by more than half the action's width
 * opens the row and shows the action; dragging it back closes it.
 */
public class SwipeRevealLayout extends FrameLayout {

    /** Told when the row opens or closes. */
    interface StateListener {
        void onStateChanged(SwipeRevealLayout layout, boolean opened);
    }

    /**
     * Length in milliseconds of the settle animation that open(true), close(true) and a released
     * drag use.
     */
    private static final int DURATION = 200;

    private StateListener stateListener;
    /**
     * opened holds the target of the last moveTo call. dragging is true from the move that passes
     * the slop until the release, so a layout pass during a drag does not snap the row back.
     */
    private boolean opened, dragging;
    /**
     * downX and downY are where the current gesture began, and startOffset is the main view's
     * translation at that moment; drags are measured from these.
     */
    private float downX, downY, startOffset;
    private final int touchSlop;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View behind = getChildAt(0);
        // The action is placed again, flush right and full height. For a 400-pixel row with a
        // 120-pixel action it spans 280 to 400, which is exactly the strip that a -120 translation
        // uncovers.
        behind.layout(getWidth() - behind.getMeasuredWidth(), 0, getWidth(), getHeight());
        if (changed && !dragging) {
            // After a size change the current state is applied again without animation; because
            // opened does not change, the listener is not called.
            moveTo(opened, false);
        }
    }

    private View mainView() {
        return getChildAt(1);
    }

    public void open(boolean animate) {
        moveTo(true, animate);
    }

    public void close(boolean animate) {
        moveTo(false, animate);
    }

    private void moveTo(boolean open, boolean animate) {
        final View behind = getChildAt(0);
        // Open means sliding the main view left by the action's full measured width, for example
        // -120 for a 120-pixel action; closed is 0.
        float offset = open ? -behind.getMeasuredWidth() : 0;
        // Stops any settle still running, so an earlier animation cannot keep moving the main view
        // against this one.
        mainView().animate().cancel();
        if (open) {
            // The action is made visible before the slide starts so it shows while the main view
            // moves off it; hiding waits for the end.
            behind.setVisibility(VISIBLE);
        }
        if (animate) {
            // The hidden action stays invisible, so a touch that the main view leaves passes no
            // click to it.
            mainView().animate().translationX(offset).setDuration(DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // Reads the field when the animation ends rather than the open argument. The
                    // field is set further down before any frame runs, so it holds the latest
                    // target.
                    behind.setVisibility(opened ? VISIBLE : INVISIBLE);
                }
            });
        } else {
            mainView().setTranslationX(offset);
            behind.setVisibility(open ? VISIBLE : INVISIBLE);
        }
        // Opening an open row or closing a closed one changes nothing here, so the listener hears
        // each real change once.
        if (opened != open) {
            opened = open;
            if (stateListener != null) {
                stateListener.onStateChanged(this, open);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            // Recorded here as well because, once this method intercepts, onTouchEvent receives
            // the later moves but never sees this DOWN.
            startOffset = mainView().getTranslationX();
            dragging = false;
            return false;
        }
        float dx = event.getX() - downX;
        // Takes the gesture only for a move past the slop that is more sideways than up or down.
        // Taps still reach the children, and vertical scrolls are left to the parent.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(dx) > touchSlop
                && Math.abs(dx) > Math.abs(event.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = getChildAt(0).getMeasuredWidth();
        float dx = event.getX() - downX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                startOffset = mainView().getTranslationX();
                dragging = false;
                // Returning true for a DOWN that no child consumed keeps the rest of the gesture
                // coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    getChildAt(0).setVisibility(VISIBLE);
                    if (getParent() != null) {
                        // Stops a scrolling parent from taking the gesture back while the row is
                        // being dragged.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    // The translation stays between -width and 0. With a 120-pixel action,
                    // startOffset 0 and dx -150, it becomes max(-120, min(0, -150)) = -120.
                    mainView().setTranslationX(Math.max(-width, Math.min(0, startOffset + dx)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // The row opens only if it was released past half the action's width. With a
                    // 120-pixel action, -70 opens it and -50 closes it again.
                    moveTo(mainView().getTranslationX() < -width / 2, true);
                }
                return true;
        }
        return false;
    }
}
