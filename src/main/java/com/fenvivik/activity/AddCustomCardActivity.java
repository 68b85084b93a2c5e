/*
 * Shows the user's custom questions from the database in a scrolling list and lets them add new
 * ones. onCreate reads all custom questions once and wraps them in an adapter. That adapter is
 * shared by the add dialog's listener, the bundle save and restore hooks, and onResume, which
 * reloads it. Tapping the add-card image flips the question type between truth and dare. Tapping
 * the question text opens a dialog built with the current type; its listener either appends the
 * new question to the adapter or shows an error alert for empty text.
 */
package com.fenvivik.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.truth.or.dare.R;
import com.fenvivik.MainActivity;
import com.fenvivik.adapter.QuestionAdapter;
import com.fenvivik.database.DatabaseHelper;
import com.fenvivik.decoration.ItemSpacingDecoration;
import com.fenvivik.listener.QuestionDialogListener;
import com.fenvivik.model.Question;
import com.fenvivik.util.CustomQuestionDialog;

import java.util.List;

public class AddCustomCardActivity extends MainActivity implements View.OnClickListener {

    ImageView backButton;
    RecyclerView customCardsList;

    DatabaseHelper cardDatabase;
    TextView questionText;
    ImageView addCardButton;
    /**
     * Type handed to the question dialog. It starts as "truth" and is flipped by the add-card
     * image, so the first tap makes it "dare".
     */
    String questionType = "truth";
    /**
     * Built in onCreate and used afterwards by the dialog listener, the state hooks and onResume;
     * it is null before onCreate assigns it.
     */
    QuestionAdapter customCardsAdapter;
    private List<Question> customCards;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_custom_card);
        cardDatabase = new DatabaseHelper(this);
        // Must run after setContentView because it binds the views. It must also run before
        // setClickListeners, which attaches listeners to those same fields.
        bindViews();
        setClickListeners();


        // The size call in the log below needs this list to be non-null.
        customCards = cardDatabase.getAllCustomQuestions();
        Log.d("custom que size", String.valueOf(customCards.size()));
        // The adapter receives the list read once here, and onResume later asks it to reload.
        customCardsAdapter = new QuestionAdapter(customCards, this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        customCardsList.setLayoutManager(linearLayoutManager);
        customCardsList.setItemAnimator(new DefaultItemAnimator());
        customCardsList.addItemDecoration(new ItemSpacingDecoration(10));
        customCardsList.setAdapter(customCardsAdapter);

    }

    private void bindViews() {

        backButton = (ImageView) findViewById(R.id.backIMG);
        customCardsList = (RecyclerView) findViewById(R.id.customCardsRV);
        questionText = (TextView) findViewById(R.id.questionTXT);
        addCardButton = (ImageView) findViewById(R.id.addCustomFenviVikQuestionIMG);
    }


    private void setClickListeners() {

        backButton.setOnClickListener(this);
        questionText.setOnClickListener(this);
        addCardButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        // Only the three views registered in setClickListeners reach here; any other id falls
        // through the switch and does nothing.
        switch (view.getId()) {


            case R.id.backIMG:
                finish();

                break;

            case R.id.addCustomFenviVikQuestionIMG: {
                // Only "dare" is tested, so any other value, "truth" included, switches to dare.
                // For example, starting from "truth", one tap gives "dare" with the dare icon, and
                // a second tap returns to "truth" with the truth icon.
                if(questionType.equals("dare")) {
                    questionType = "truth";
                    addCardButton.setImageResource(R.drawable.truth_small_icon);
                }
                else {
                    questionType = "dare";
                    addCardButton.setImageResource(R.drawable.dare_small_icon);

                }
            }
            break;

            case R.id.questionTXT:
            {
                // onAdd appends the dialog's new question to the shared adapter, and onEmpty shows
                // the empty-text alert.
                QuestionDialogListener listener = new QuestionDialogListener() {
                    @Override
                    public void onAdd(Question question) {
                        customCardsAdapter.addQuestion(question);
                    }

                    @Override
                    public void onUpdate(Question q) {

                    }

                    @Override
                    public void onEmpty() {
                        showEmptyTextError();
                    }
                };

                // Forces the soft keyboard up before the dialog opens, so the user can type
                // straight away.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                // The dialog gets the string held by questionType at the moment of the tap.
                // Toggling afterwards reassigns the field, so it does not change a dialog that is
                // already open.
                CustomQuestionDialog dialog = CustomQuestionDialog.newInstance(questionType, false, listener);
                dialog.show(getSupportFragmentManager(), "dialog");
            }

            break;
        }

    }

    private void showEmptyTextError() {

        // Builds a one-button alert. The button's handler is empty, so tapping it only dismisses
        // the alert.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(R.string.truth_or_dare_single_line_title));
        dialogBuilder.setMessage(getResources().getString(R.string.no_text_error));
        dialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog close = dialogBuilder.create();
        close.show();

        // AlertDialog creates its buttons only once it is shown, so this lookup and the colour
        // change must come after close.show().
        Button pbutton = close.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTextColor(ContextCompat.getColor(this, R.color.colorDialogYesButtonTXT));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The null check covers the case where this hook runs before onCreate has built the
        // adapter.
        if (customCardsAdapter != null){
            customCardsAdapter.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This hook runs after onCreate, so the adapter normally exists here. The check still
        // avoids a failure if it does not.
        if (customCardsAdapter != null){
            customCardsAdapter.restoreState(savedInstanceState);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including the first one right after onCreate. It
        // relies on onCreate having assigned the adapter.
        customCardsAdapter.reloadQuestions();
    }
}
