/*
 * Tests three custom views placed in a real activity window: the SwipeCardsView card stack,
 * SwipeRevealLayout rows kept in step by ViewBinderHelper, and WheelPicker. The first show() puts
 * a vertical LinearLayout on the activity, and each later view is added below the earlier ones at
 * a fixed pixel size. Listener callbacks append short strings to the events list, and each test
 * compares the whole sequence. Touch.drag drives the gestures. After each step, idle() advances
 * the main looper so that queued work has run before the checks.
 */
package com.fenvivik.customviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvivik.Touch;
import com.fenvivik.customviews.swipecardsview.SwipeCardsView;
import com.fenvivik.customviews.swipereveallayout.SwipeRevealLayout;
import com.fenvivik.customviews.swipereveallayout.ViewBinderHelper;
import com.fenvivik.customviews.wheelpicker.WheelPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity, screen
     * and events list.
     */
    private final Activity context = Robolectric.buildActivity(Activity.class).setup().get();
    private final LinearLayout screen = new LinearLayout(context);
    private final List<String> events = new ArrayList<>();

    /** Shows the view on the activity's screen at this size, under the views shown before. */
    private void show(View view, int width, int height) {
        // Only the first show() puts the screen on the activity; later calls just add below.
        if (screen.getParent() == null) {
            screen.setOrientation(LinearLayout.VERTICAL);
            context.setContentView(screen);
        }
        screen.addView(view, new LinearLayout.LayoutParams(width, height));
        idle();
    }

    private static void idle() {
        // Advances three seconds of looper time with no real waiting, so queued work and delayed
        // posts finish before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private SwipeCardsView cardStack(final List<View> convertViews) {
        SwipeCardsView stack = new SwipeCardsView(context);
        stack.setAdapter(new BaseAdapter() {
            public int getCount() { return 3; }
            public Object getItem(int position) { return position; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) {
                // Records every convertView, so a test can see whether the stack reused a card
                // view or asked for a new one.
                convertViews.add(convertView);
                TextView card = new TextView(context);
                card.setText("card" + position);
                return card;
            }
        });
        stack.setListener(new SwipeCardsView.CardSwipeListener() {
            public void onSwipedToTruth(int position) { events.add("truth" + position); }
            public void onSwipedToDare(int position) { events.add("dare" + position); }
            public void onCardsDepleted() { events.add("last"); }
        });
        stack.setSwipeProgressListener(new SwipeCardsView.SwipeProgressListener() {
            public void onSwipeStarted(int position) { events.add("start" + position); }
            public void onSwipeProgress(int position, float progress) { }
            public void onSwipeReset(int position) { events.add("reset" + position); }
        });
        show(stack, 400, 600);
        return stack;
    }

    @Test
    public void swipeCardsSwipeByCallReloadAndEnabledDrag() {
        List<View> convertViews = new ArrayList<>();
        SwipeCardsView stack = cardStack(convertViews);
        // card0 is the last of three children, so the first card sits on top of the stack.
        assertEquals("card0", ((TextView) stack.getChildAt(2)).getText().toString());

        stack.swipeToTruth();
        idle();
        stack.swipeToDare();
        idle();
        stack.swipeToDare();
        idle();
        // With three cards, the third swipe also reports that the stack has run out, as "last".
        assertEquals(Arrays.asList("truth0", "dare1", "dare2", "last"), events);

        convertViews.clear();
        stack.reloadCards();
        // All three getView calls got a null convertView, so reloadCards builds each card new
        // instead of reusing one.
        assertEquals(Arrays.asList(null, null, null), convertViews);
        assertEquals(3, stack.getChildCount());

        events.clear();
        stack.setEnabled(false);
        // While the stack is disabled, a drag reports nothing, not even a start.
        Touch.drag(stack, 100, 350);
        idle();
        assertEquals(0, events.size());
        stack.setEnabled(true);
        Touch.drag(stack, 200, 250);
        idle();
        Touch.drag(stack, 300, 20);
        idle();
        // After the reload the top card is position 0 again. The first drag starts and then
        // resets, and the second drag swipes the card to dare.
        assertEquals(Arrays.asList("start0", "reset0", "start0", "dare0"), events);
    }

    private SwipeRevealLayout row(final String name) {
        SwipeRevealLayout row = new SwipeRevealLayout(context);
        TextView delete = new TextView(context);
        delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { events.add("delete " + name); }
        });
        // The 100-pixel delete view sets how far an open row moves its front child, which is -100.
        row.addView(delete, new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
        row.addView(new TextView(context));
        show(row, 400, 80);
        return row;
    }

    @Test
    public void swipeRevealDragOpensOneRowAtATimeAndKeepsStateById() {
        SwipeRevealLayout first = row("first"), second = row("second");
        ViewBinderHelper helper = new ViewBinderHelper();
        // With open-only-one set, opening one bound row closes any other open row.
        helper.setOpenOnlyOne(true);
        helper.bind(first, "1");
        helper.bind(second, "2");

        Touch.drag(first, 350, 350);

        idle();
        // On a closed row the hidden delete view gets no click.
        assertEquals(0, events.size());
        Touch.drag(first, 300, 150);
        idle();
        // The front child has moved left by the delete view's full width.
        assertEquals(-100f, first.getChildAt(1).getTranslationX(), 0.01f);
        Touch.drag(first, 350, 350);
        idle();
        // The same touch that did nothing on the closed row now reaches the delete view.
        assertEquals(Arrays.asList("delete first"), events);

        Touch.drag(second, 300, 150);

        idle();
        assertEquals(-100f, second.getChildAt(1).getTranslationX(), 0.01f);
        // Opening the second row closed the first, because open-only-one is set.
        assertEquals(0f, first.getChildAt(1).getTranslationX(), 0.01f);

        // Open state follows the id, not the view. Swapping the ids moves the open state from
        // second to first.
        helper.bind(first, "2");
        helper.bind(second, "1");
        assertEquals(-100f, first.getChildAt(1).getTranslationX(), 0.01f);
        assertEquals(0f, second.getChildAt(1).getTranslationX(), 0.01f);
    }

    @Test
    public void wheelReportsTheItemItComesToRestOn() {
        WheelPicker wheel = new WheelPicker(context);
        wheel.setData(Arrays.asList("Ann", "Bob", "Cid"));
        // The position is set before the listener exists, yet "Cid 2" is still reported after
        // idling.
        wheel.setSelectedItemPosition(2);
        wheel.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                events.add(data + " " + position);
            }
        });
        idle();
        assertEquals(Arrays.asList("Cid 2"), events);
        wheel.setSelectedItemPosition(2);
        idle();
        // Setting the same position again reports again, so the list holds two entries.
        assertTrue(events.contains("Cid 2") && events.size() == 2);
    }
}
