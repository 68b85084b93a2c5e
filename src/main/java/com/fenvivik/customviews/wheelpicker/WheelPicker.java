/*
 * Draws a vertical wheel of text items whose position is a single pixel offset. Dragging changes
 * the offset directly. On release, or on setSelectedItemPosition, a Scroller takes over and the
 * frame runnable advances it on the main-thread handler every 16 ms. When the scroll ends, the
 * same runnable snaps the offset to the nearest item and only then reports that item to the
 * listener. onDraw places each item relative to the middle line and fades it with its distance,
 * and onMeasure sizes the view for the widest text and five rows.
 */
package com.fenvivik.customviews.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. It turns to an item when asked or when flung, and reports the
 * item under its middle line each time it comes to rest.
 */
public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private static final int VISIBLE_ITEMS = 5;
    /**
     * Delay in milliseconds between scroll steps, roughly one display frame.
     */
    private static final int FRAME_DELAY = 16;

    private List<?> data = new ArrayList<>();
    private OnItemSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VelocityTracker velocityTracker;
    /**
     * itemHeight is twice the text size. minFling and maxFling are the platform's fling speed
     * limits in pixels per second.
     */
    private final int itemHeight, minFling, maxFling;
    /** Scroll offset in pixels; item i is in the middle at i * itemHeight. */
    private int offset;
    private float lastY;

    /** Moves the wheel one frame; when the scroll ends it snaps to the nearest item and reports it. */
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // While the scroller runs, its current position becomes the offset and the step is
            // posted again.
            if (scroller.computeScrollOffset()) {
                offset = scroller.getCurrY();
                invalidate();
                handler.postDelayed(this, FRAME_DELAY);
                return;
            }
            // An empty list has nothing to snap to or report, so the loop ends here.
            if (data.isEmpty()) {
                return;
            }
            // Rounds to the nearest item. With itemHeight 96 and offset 250, 250 / 96 ≈ 2.6 rounds
            // to 3, so the target offset is 288.
            int position = clampPosition(Math.round(offset / (float) itemHeight));
            if (offset != position * itemHeight) {
                // A short scroll covers the remaining distance, for example +38 for the case
                // above. The next pass that finds the offset aligned reports the item.
                scroller.startScroll(0, offset, 0, position * itemHeight - offset, 200);
                handler.postDelayed(this, FRAME_DELAY);
                return;
            }
            if (listener != null) {
                listener.onItemSelected(WheelPicker.this, data.get(position), position);
            }
        }
    };

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 24 sp is converted to pixels for this display, so every size below follows the user's
        // font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = (int) (paint.getTextSize() * 2);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFling = configuration.getScaledMinimumFlingVelocity();
        maxFling = configuration.getScaledMaximumFlingVelocity();
    }

    public void setData(List<?> data) {
        // The offset returns to the first item and layout is requested because the measured width
        // depends on the longest text.
        this.data = data;
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Turns the wheel to the item at this position; the listener hears of it when it stops.
     */
    public void setSelectedItemPosition(int position) {
        handler.removeCallbacks(frame);
        scroller.forceFinished(true);
        // Scrolls over one second from wherever the wheel is. An out-of-range position is clamped
        // first, so 50 in a ten-item list goes to item 9.
        scroller.startScroll(0, offset, 0, clampPosition(position) * itemHeight - offset, 1000);
        handler.post(frame);
    }

    private int clampPosition(int position) {
        // With an empty list, min gives -1 and max lifts it to 0.
        return Math.max(0, Math.min(data.size() - 1, position));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (Object item : data) {
            textWidth = Math.max(textWidth, paint.measureText(String.valueOf(item)));
        }
        // resolveSize lets an exact or at-most measure spec override the width of the widest text
        // and the height of five rows.
        setMeasuredDimension(
                resolveSize((int) textWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        // Half of descent plus a negative ascent is the distance from the baseline to the glyphs'
        // middle. Subtracting it centres each text on its slot.
        float textOffset = (paint.descent() + paint.ascent()) / 2;
        paint.setColor(Color.GRAY);
        // Two grey lines frame the slot whose item counts as selected.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        for (int i = 0; i < data.size(); i++) {
            float y = centerY + i * itemHeight - offset;
            // Distance is scaled by 3.5 item heights. An item two slots away gets 2 / 3.5 ≈ 0.57
            // and alpha 109, and items 3.5 or more slots away are not drawn.
            float distance = Math.abs(y - centerY) / (itemHeight * (VISIBLE_ITEMS / 2f + 1));
            if (distance >= 1) {
                continue;
            }
            paint.setColor(Color.BLACK);
            paint.setAlpha((int) (255 * (1 - distance)));
            canvas.drawText(String.valueOf(data.get(i)), getWidth() / 2f, y - textOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handler.removeCallbacks(frame);
                scroller.forceFinished(true);
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving down 30 pixels lowers the offset by 30, which brings earlier
                // items into view. The offset is held between item 0 and the last item.
                offset = Math.max(0, Math.min((data.size() - 1) * itemHeight, offset - (int) (event.getY() - lastY)));
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is measured in pixels per second and capped at maxFling.
                velocityTracker.computeCurrentVelocity(1000, maxFling);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFling) {
                    // The sign is flipped because moving the finger up gives a negative velocity
                    // but must raise the offset. The fling is bounded to the same range that
                    // dragging keeps.
                    scroller.fling(0, offset, 0, -velocity, 0, 0, 0, (data.size() - 1) * itemHeight);
                }
                // Posted even without a fling, so a slow release still snaps to an item and
                // reports it.
                handler.post(frame);
                return true;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the step loop, which would otherwise keep posting itself on the main looper after
        // the view is gone.
        handler.removeCallbacks(frame);
    }
}
