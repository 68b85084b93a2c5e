/*
 * Tests the custom card screens in Robolectric with the helpers from GamePlayActivityTest. The
 * card dialog is driven through write, which opens the dialog fragment tagged "dialog", types the
 * text and saves. Results are checked both in the database through stored and on screen through
 * rows. Cards added with addCustom go straight to the database, and a pause and resume shows
 * whether the screens reload them. The choreographer is paused, so swipe and list animations
 * advance only when idle moves the looper clock.
 */
package com.fenvivik.activity;

import static com.fenvivik.activity.GamePlayActivityTest.dragByHand;
import static com.fenvivik.activity.GamePlayActivityTest.draw;
import static com.fenvivik.activity.GamePlayActivityTest.idle;
import static com.fenvivik.activity.GamePlayActivityTest.prefs;
import static com.fenvivik.activity.GamePlayActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvivik.Touch;
import com.fenvivik.AppManager;
import com.fenvivik.FenviVikApp;
import com.fenvivik.database.DatabaseHelper;
import com.fenvivik.model.Question;
import com.truth.or.dare.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomCardsTest {

    @Before
    public void setUp() {
        // With frames paused, animations run only as far as each idle call moves the clock.
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // Static flags that the tests switch on are cleared so the next test starts without
        // purchases or ratings.
        FenviVikApp.purchased = FenviVikApp.rated = FenviVikApp.adsRemoved = false;
    }

    private static void addCustom(String type, String text) {
        // Stored directly in the database without any screen, with the text doubling as the id.
        Question q = new Question();
        q.setQuestionId(text);
        q.setQuestionText(text);
        q.setQuestionType(type);
        q.setCategoryId("9");
        AppManager.getDatabase().addCustomQuestion(q);
    }

    /** The stored custom cards as type:text. */
    private static List<String> stored() {
        List<String> cards = new ArrayList<>();
        for (Question q : AppManager.getDatabase().getAllCustomQuestions()) {
            cards.add(q.getQuestionType() + ":" + q.getQuestionText());
        }
        return cards;
    }

    private static View row(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.customCardsRV);
        // The row must already be laid out; an off-screen position gives no view holder.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.customCardsRV);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(screen, i).findViewById(R.id.questionTXT)).getText().toString());
        }
        return texts;
    }

    /** Taps the view that opens the card dialog, writes the text and taps save. */
    private static void write(AddCustomCardActivity screen, View opener, String text) {
        opener.performClick();
        idle();
        // The card dialog is a dialog fragment added under the tag "dialog".
        Dialog dialog = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        EditText edit = dialog.findViewById(R.id.questionET);
        edit.setText(text);
        dialog.findViewById(R.id.saveButtonTXT).performClick();
        idle();
    }

    @Test
    public void customCardsAddEditRetypeSwipeDeleteAndReload() throws InterruptedException {
        ActivityController<AddCustomCardActivity> controller = Robolectric.buildActivity(AddCustomCardActivity.class).setup();
        AddCustomCardActivity screen = controller.get();
        write(screen, screen.findViewById(R.id.questionTXT), "Sing a song");
        // This switches the type of the next card, which the assertion below shows stored as dare.
        screen.findViewById(R.id.addCustomFenviVikQuestionIMG).performClick();
        Thread.sleep(1000); // a card's id is its save time, to the second
        write(screen, screen.findViewById(R.id.questionTXT), "  Tell a secret ");
        // Leading and trailing spaces are trimmed before the card is stored.
        assertEquals(Arrays.asList("truth:Sing a song", "dare:Tell a secret"), stored());
        assertEquals(Arrays.asList("Sing a song", "Tell a secret"), rows(screen));

        // Tapping a row's body opens the same dialog, filled for editing that card.
        write(screen, row(screen, 0).findViewById(R.id.customQuestionItemRL), "Sing loudly");
        assertEquals(Arrays.asList("truth:Sing loudly", "dare:Tell a secret"), stored());
        assertEquals(Arrays.asList("Sing loudly", "Tell a secret"), rows(screen));

        // The row's type icon flips the card from dare to truth.
        row(screen, 1).findViewById(R.id.questionTypeIMG).performClick();
        idle();
        assertEquals(Arrays.asList("truth:Sing loudly", "truth:Tell a secret"), stored());

        View swipeRow = row(screen, 0);
        // The drag runs leftward across almost the whole row, well past half the action's width,
        // so the row opens.
        Touch.drag(swipeRow, swipeRow.getWidth() - 20, 20);
        idle();
        View delete = swipeRow.findViewById(R.id.deleteTXT);
        // An open row has its delete action visible.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The double tap must still delete exactly one card.
        delete.performClick(); // a second quick tap, while the row is being removed
        idle();
        assertEquals(Arrays.asList("truth:Tell a secret"), stored());
        assertEquals(Arrays.asList("Tell a secret"), rows(screen));

        addCustom("dare", "Added elsewhere");
        // Pausing and resuming reloads the list from the database, so the card added behind the
        // screen appears last.
        controller.pause().resume();
        idle();
        assertEquals(Arrays.asList("Tell a secret", "Added elsewhere"), rows(screen));

        // An app update that raises the database version keeps the custom cards.
        DatabaseHelper database = AppManager.getDatabase();
        database.onUpgrade(database.getWritableDatabase(), 1, 2);
        assertEquals(Arrays.asList("truth:Tell a secret", "dare:Added elsewhere"), stored());
    }

    @Test
    public void whitespaceOnlyTextCountsAsEmptyInBothDialogs() {
        AddCustomCardActivity screen = Robolectric.buildActivity(AddCustomCardActivity.class).setup().get();
        // Blank text stores nothing and shows the error dialog with the no-text message.
        write(screen, screen.findViewById(R.id.questionTXT), "  \n ");
        assertEquals(0, stored().size());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(screen.getString(R.string.no_text_error), message.getText().toString());

        write(screen, screen.findViewById(R.id.questionTXT), "Keep me");
        // Editing a card to blanks leaves both the stored card and its row unchanged.
        write(screen, row(screen, 0).findViewById(R.id.customQuestionItemRL), "   ");
        assertEquals(Arrays.asList("truth:Keep me"), stored());
        assertEquals(Arrays.asList("Keep me"), rows(screen));
    }

    @Test
    public void customCardPlayDrawsTheCustomCardsOrPromptsToAddSome() {
        Activity levels = Robolectric.buildActivity(LevelActivity.class).setup().get();
        levels.findViewById(R.id.customCardsTXT).performClick();
        Intent intent = shadowOf(levels).getNextStartedActivity();
        assertEquals(CustomCardPlayActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CustomCardPlayActivity> controller = Robolectric.buildActivity(CustomCardPlayActivity.class, intent).setup();
        CustomCardPlayActivity screen = controller.get();
        View prompt = screen.findViewById(R.id.touch);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        // With no custom cards the prompt is shown, and tapping it opens the add screen.
        assertEquals("AddCustomCardActivity", tap(screen, R.id.touch));

        addCustom("truth", "My truth");
        addCustom("dare", "My dare");
        controller.pause().resume();
        // After resume the screen finds the new cards and hides the prompt.
        assertEquals(View.GONE, prompt.getVisibility());
        assertEquals("My truth", draw(screen, R.id.truthIMG));
        assertEquals("My dare", draw(screen, R.id.dareIMG));
        // A hand drag must not change the top card; it still shows the last drawn dare.
        assertEquals("My dare", dragByHand(screen));
        assertEquals("My truth", draw(screen, R.id.truthIMG));
    }

    @Test
    public void customPlayCountersOpenTheLevelPurchaseAndTheStorePage() {
        addCustom("truth", "My truth");
        addCustom("dare", "My dare");
        // Both counters start at 4, so the next counted tap on each reaches its page.
        prefs().setInt("counter_Popup", 4);
        prefs().setInt("CustomPage", 4);
        CustomCardPlayActivity screen = Robolectric.buildActivity(CustomCardPlayActivity.class).setup().get();
        assertEquals("AllLevelPurchaseTwoActivity", tap(screen, R.id.truthIMG));
        assertEquals("DialogStorePageOneCC", tap(screen, R.id.dareIMG));
        assertTrue(screen.isFinishing());
        // After both taps, counter_Popup reads 1 and CustomPage has been reset to 0.
        assertEquals(1, prefs().getInt("counter_Popup"));
        assertEquals(0, prefs().getInt("CustomPage"));

        // Bought levels skip the purchase page; the custom pack or no ads skip the store page.
        screen = Robolectric.buildActivity(CustomCardPlayActivity.class).setup().get();
        // The same counter values no longer open the purchase page once the levels are bought.
        FenviVikApp.purchased = true;
        prefs().setInt("counter_Popup", 4);
        assertNull(tap(screen, R.id.truthIMG));
        FenviVikApp.rated = true;
        prefs().setInt("CustomPage", 5);
        assertNull(tap(screen, R.id.dareIMG));
        FenviVikApp.rated = false;
        FenviVikApp.adsRemoved = true;
        prefs().setInt("CustomPage", 5);
        assertNull(tap(screen, R.id.dareIMG));
    }
}
