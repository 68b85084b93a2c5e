/*
 * Builds every adapter card as a child, offsetting each one downward by its position.
 * onInterceptTouchEvent takes a gesture once it moves sideways past the touch slop. onTouchEvent
 * then drags and tilts the top card, and on release either swipes it out or springs it back. swipe
 * animates the card away; when the animation ends, it removes the card, advances topPosition and
 * notifies the listener, and the animating flag blocks other input meanwhile.
 */
package com.fenvivik.customviews.swipecardsview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * A stack of cards from a BaseAdapter, position 0 on top with the next cards under it. The top
 * card leaves to the right for truth and to the left for dare, by a call or, while the view is
 * enabled, by a drag past a third of the width.
 */
public class SwipeCardsView extends FrameLayout {

    public interface CardSwipeListener {
        void onSwipedToTruth(int position);

        void onSwipedToDare(int position);

        /** Called when the last card has gone. */
        void onCardsDepleted();
    }

    public interface SwipeProgressListener {
        void onSwipeStarted(int position);

        /** Progress from -1 (dare, left) to 1 (truth, right). */
        void onSwipeProgress(int position, float progress);

        void onSwipeReset(int position);
    }

    private static final int DURATION = 300;

    private BaseAdapter adapter;
    private CardSwipeListener listener;
    private SwipeProgressListener progressListener;
    /**
     * The adapter position of the top card. It rises by one after each finished swipe, and
     * reloadCards resets it to 0.
     */
    private int topPosition;
    private boolean dragging, animating;
    private float downX, downY;
    private final int touchSlop;

    public SwipeCardsView(Context context) {
        this(context, null);
    }

    public SwipeCardsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The cards are built once the stack is shown: a screen sets the adapter in onCreate and its
     * cards may read data that onResume loads.
     */
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        // If setAdapter is called twice before the post runs, every posted run builds from the
        // latest adapter.
        post(new Runnable() {
            @Override
            public void run() {
                reloadCards();
            }
        });
    }

    public void setListener(CardSwipeListener listener) {
        this.listener = listener;
    }

    public void setSwipeProgressListener(SwipeProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Rebuilds the stack from the adapter, asking every card anew, position 0 on top.
     */
    public void reloadCards() {
        removeAllViews();
        topPosition = 0;
        dragging = false;
        animating = false;
        if (adapter == null) {
            return;
        }
        // Each card sits 8 dp lower per position; at density 2, position 3 moves 48 px down.
        float step = 8 * getResources().getDisplayMetrics().density;
        // Adds cards from the last position down, so position 0 is added last and becomes the top
        // child.
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            View card = adapter.getView(i, null, this);
            card.setTranslationY(i * step);
            addView(card);
        }
    }

    public void swipeToTruth() {
        swipe(1);
    }

    public void swipeToDare() {
        swipe(-1);
    }

    private View topCard() {
        // Returns null while a swipe is animating, which makes both swipe and touch handling
        // ignore input until the card is removed.
        return animating || getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /**
     * Moves the top card out to the right (1) or left (-1), then reports it.
     */
    private void swipe(final int direction) {
        final View card = topCard();
        if (card == null) {
            return;
        }
        animating = true;
        final int position = topPosition;
        // Far enough to leave the view: the larger of view width and card width, plus the card
        // width. For example, a 1000 px card in a 1080 px view travels 2080 px.
        float distance = Math.max(getWidth(), card.getWidth()) + card.getWidth();
        card.animate().translationX(direction * distance).rotation(direction * 20).setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeView(card);
                        animating = false;
                        // topPosition advances and animating is cleared before the listener runs,
                        // so a listener that calls swipe again moves the next card.
                        topPosition = position + 1;
                        if (listener == null) {
                            return;
                        }
                        if (direction > 0) {
                            listener.onSwipedToTruth(position);
                        } else {
                            listener.onSwipedToDare(position);
                        }
                        // Depletion is judged by count. After position 4 is swiped in a five-card
                        // adapter, topPosition is 5, so onCardsDepleted follows the swipe
                        // callback.
                        if (adapter != null && topPosition >= adapter.getCount()) {
                            listener.onCardsDepleted();
                        }
                    }
                });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // ACTION_DOWN is never intercepted, so children still receive taps. The down point is kept
        // for the direction test on later moves.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            dragging = false;
            return false;
        }
        float dx = event.getX() - downX;
        // Takes the gesture only for a move past the slop that is more horizontal than vertical.
        // For example, dx 40 and dy 10 with a slop of 16 is taken, while a mostly vertical move is
        // left to the children.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(dx) > touchSlop
                && Math.abs(dx) > Math.abs(event.getY() - downY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View card = topCard();
        if (!isEnabled() || card == null) {
            return false;
        }
        float dx = event.getX() - downX;
        // Kept at 1 or more so the rotation and progress divisions never divide by zero before
        // layout.
        float width = Math.max(getWidth(), 1);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) {
                        // Once dragging starts, parents may no longer take the rest of the
                        // gesture.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (progressListener != null) {
                        progressListener.onSwipeStarted(topPosition);
                    }
                }
                if (dragging) {
                    card.setTranslationX(dx);
                    // Tilt is 20 degrees at a full view width. A 270 px drag in a 1080 px view
                    // tilts 5 degrees and reports progress 0.25.
                    card.setRotation(20 * dx / width);
                    if (progressListener != null) {
                        progressListener.onSwipeProgress(topPosition, Math.max(-1f, Math.min(1f, dx / width)));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return true;
                }
                dragging = false;
                // Only a lifted finger past a third of the width swipes, and a cancel always
                // springs back. With a width of 1080, dx -400 swipes to dare while dx 300 springs
                // back.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > width / 3) {
                    swipe(dx > 0 ? 1 : -1);
                } else {
                    card.animate().translationX(0).rotation(0).setDuration(DURATION);
                    if (progressListener != null) {
                        progressListener.onSwipeReset(topPosition);
                    }
                }
                return true;
        }
        return false;
    }
}
