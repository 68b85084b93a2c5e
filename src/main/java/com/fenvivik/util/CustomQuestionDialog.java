/*
 * Shows a dialog for typing a new custom question of a given type and saving it. newInstance puts
 * the type and a finish flag in the fragment arguments and sets the listener directly on the
 * instance; onCreateDialog reads them back and wires the close and save buttons. Saving stores the
 * question in the database, then tells the listener. Either button hides the keyboard and
 * dismisses, and onDismiss finishes the host activity when the flag was set.
 */
package com.fenvivik.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.truth.or.dare.R;
import com.fenvivik.AppManager;
import com.fenvivik.listener.QuestionDialogListener;
import com.fenvivik.model.Question;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CustomQuestionDialog extends DialogFragment
{


    /**
     * Called on save with the new question, or through onEmpty when the text is blank.
     */
    QuestionDialogListener listener;
    /**
     * Read from the arguments in onCreateDialog; when true, every dismissal, by either button,
     * also finishes the host activity.
     */
    private boolean finishOnDismiss = false;


    public static CustomQuestionDialog newInstance(String questionType, boolean finish,
                                                   QuestionDialogListener l)
    {
        Bundle args = new Bundle();
        args.putString("questionType", questionType);
        args.putBoolean("finish", finish);

        CustomQuestionDialog fragment = new CustomQuestionDialog();

        fragment.setListener(l);
        fragment.setArguments(args);
        return fragment;
    }


    public void setListener(QuestionDialogListener l)
    {

        this.listener = l;

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {

        Bundle args = getArguments();
        final String questionType = args.getString("questionType");
        finishOnDismiss = args.getBoolean("finish");

        AlertDialog.Builder
                builder = new AlertDialog.Builder(
                getActivity(), R.style.Theme_Dialog);

        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.add_custom_question_dialog, null);

        builder.setView(view);

        final EditText questionEdit = (EditText) view.findViewById(R.id.questionET);
        // Focus goes to the text field so typing can start at once.
        questionEdit.requestFocus();

        final ImageView closeButton = (ImageView) view.findViewById(R.id.closeIMG);

        final TextView saveButton = (TextView) view.findViewById(R.id.saveButtonTXT);

        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                InputMethodManager keyboard = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hidden, whether it shows or not, while the field's window is still there.
                keyboard.hideSoftInputFromWindow(questionEdit.getWindowToken(), 0);
                dismiss();

            }
        });

        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The text is trimmed first, so input of only spaces counts as empty and goes to
                // onEmpty.
                if (!questionEdit.getText().toString().trim().isEmpty()) {

                    Question q = new Question();
                    String timestamp = createTimestamp();
                    // The id is the prefix plus the current local time in yyyy-MM-dd-HH-mm-ss
                    // form, so it carries the time to the second.
                    q.setQuestionId("CustomQuestion" + timestamp);
                    // The stored text is the trimmed input, not the raw field contents.
                    q.setQuestionText(questionEdit.getText().toString().trim());
                    q.setQuestionType(questionType);
                    q.setCategoryId("9");
                    q.setCategoryName("FenviVikCustomCards");

                    // Added before the listener runs, so onAdd sees the question already stored.
                    AppManager.getDatabase().addCustomQuestion(q);

                    listener.onAdd(q);

                } else {

                    listener.onEmpty();
                }

                // Reached on both the saved and the empty path, so the keyboard closes and the
                // dialog goes either way.
                InputMethodManager keyboard = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.hideSoftInputFromWindow(questionEdit.getWindowToken(), 0);
                dismiss();


            }
        });

        return builder.create();
    }


    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        if (finishOnDismiss) {

            getActivity().finish();

        }
    }


    /**
     * Uses the default time zone and locale, so the id reflects the device's local clock.
     */
    @SuppressLint("SimpleDateFormat")
    private String createTimestamp()
    {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return sdf.format(c.getTime());
    }
}
