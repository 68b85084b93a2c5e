/*
 * Shows the custom question dialog prefilled with an existing question's text, and saves the edit
 * under the old id and type. newInstance packs the old text, id, type and finish flag into the
 * arguments and sets the listener on the instance; onCreateDialog reads them back. Save updates
 * the database entry before calling onUpdate, blank text calls onEmpty, and onDismiss finishes the
 * host activity when the flag was set.
 */
package com.fenvivik.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.truth.or.dare.R;
import com.fenvivik.AppManager;
import com.fenvivik.listener.QuestionDialogListener;
import com.fenvivik.model.Question;

public class EditQuestionDialog extends DialogFragment
{

    QuestionDialogListener listener;
    private boolean finishOnDismiss = false;


    public static EditQuestionDialog newInstance(String oldQuestionText, boolean finish, String oldQuestionId, String oldQuestionType,
                                                 QuestionDialogListener l)
    {
        Bundle args = new Bundle();
        args.putString("oldQuestion", oldQuestionText);
        args.putString("oldQuestionId", oldQuestionId);
        args.putString("oldQuestionType", oldQuestionType);
        args.putBoolean("finish", finish);

        EditQuestionDialog fragment = new EditQuestionDialog();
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
        final Bundle args = getArguments();
        final String oldQuestionText = args.getString("oldQuestion");
        final String oldQuestionId = args.getString("oldQuestionId");
        final String oldQuestionType = args.getString("oldQuestionType");
        this.finishOnDismiss = args.getBoolean("finish");

        AlertDialog.Builder
                builder = new AlertDialog.Builder(
                getActivity(), R.style.Theme_Dialog);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Reuses the layout of the add dialog, so the same view ids are looked up below.
        View view = inflater.inflate(R.layout.add_custom_question_dialog, null);

        builder.setView(view);

        final EditText questionEdit = (EditText) view.findViewById(R.id.questionET);

        // Prefilled so the user edits the current text rather than retyping it.
        questionEdit.setText(oldQuestionText);

        final ImageView closeButton = (ImageView) view.findViewById(R.id.closeIMG);

        final TextView saveButton = (TextView) view.findViewById(R.id.saveButtonTXT);

        closeButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // The text is trimmed, so input of only spaces goes to onEmpty and no update is
                // made.
                if (!questionEdit.getText().toString().trim().isEmpty()) {

                    Question q = new Question();

                    // The old id and type are kept; only the text comes from the field.
                    q.setQuestionId(oldQuestionId);
                    q.setQuestionText(questionEdit.getText().toString().trim());
                    q.setQuestionType(oldQuestionType);
                    q.setCategoryId("9");
                    q.setCategoryName("FenviVikCustomCards");

                    // The database update runs before the listener is called.
                    AppManager.getDatabase().updateCustomQuestion(q);

                    listener.onUpdate(q);

                } else {

                    listener.onEmpty();
                }

                // Both paths dismiss. Unlike the add dialog, the keyboard is not hidden first.
                dismiss();
            }
        });


        return builder.create();
    }


    @Override
    public void onDismiss(DialogInterface dialog)
    {

        super.onDismiss(dialog);
        // With the finish flag set, closing, saving and a blank save all finish the host activity.
        if (finishOnDismiss) {
            getActivity().finish();
        }

    }

}
