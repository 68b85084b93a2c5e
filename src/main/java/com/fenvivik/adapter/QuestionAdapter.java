/*
 * Backs a RecyclerView of custom questions, each row showing a truth or dare icon, the question
 * text and a swipe-to-reveal delete. Tapping the icon flips the type. Tapping the row opens an
 * edit dialog, whose update callback replaces that entry. Delete removes the question from the
 * database and then from the list. The list is shared with the caller and changed in place, and
 * reloadQuestions refills it from the database.
 */
package com.fenvivik.adapter;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.truth.or.dare.R;
import com.fenvivik.AppManager;
import com.fenvivik.customviews.swipereveallayout.SwipeRevealLayout;
import com.fenvivik.customviews.swipereveallayout.ViewBinderHelper;
import com.fenvivik.listener.QuestionDialogListener;
import com.fenvivik.model.Question;
import com.fenvivik.util.EditQuestionDialog;

import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {

    /**
     * Allows one swipe row open at a time, with the state keyed by question id so it survives
     * recycling and can be saved through saveState.
     */
    private final ViewBinderHelper viewBinder = new ViewBinderHelper();
    private List<Question> questions;
    private AppCompatActivity activity;

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newQuestionViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(QuestionAdapter.QuestionViewHolder holder, int position) {
        bindQuestion(holder, position);
    }

    public class QuestionViewHolder extends RecyclerView.ViewHolder {
        SwipeRevealLayout swipeLayout;
        public TextView questionText, deleteText;
        public ImageView typeIcon;
        public RelativeLayout itemLayout;

        public QuestionViewHolder(View view) {
            super(view);
            swipeLayout = (SwipeRevealLayout) view.findViewById(R.id.swipe_layout);

            deleteText = (TextView) view.findViewById(R.id.deleteTXT);
            questionText = (TextView) view.findViewById(R.id.questionTXT);
            typeIcon = (ImageView) view.findViewById(R.id.questionTypeIMG);
            itemLayout = (RelativeLayout) view.findViewById(R.id.customQuestionItemRL);
        }
    }

    public QuestionAdapter(List<Question> questions, AppCompatActivity activity) {
        this.questions = questions;
        this.activity = activity;
        viewBinder.setOpenOnlyOne(true);
    }

    /**
     * The full data-set refresh redraws every row, including the new last one.
     */
    public void addQuestion(Question question) {
        questions.add(question);
        notifyItemInserted(getItemCount());
        notifyDataSetChanged();
        Log.v("Card size after add", String.valueOf(questions.size()));
    }

    /**
     * The database delete comes before the list removal because it needs the question object still
     * held in the list.
     */
    public void removeQuestion(int position) {
        AppManager.getDatabase().deleteCustomQuestion(questions.get(position));
        questions.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, questions.size());
        notifyDataSetChanged();
        Log.v("Card size after remove", String.valueOf(questions.size()));
    }

    /**
     * position comes from the dialog callback and is read when the update arrives, so it tracks
     * the row even if earlier rows have moved.
     */
    public void updateQuestion(Question question, int position) {
        questions.set(position, question);
        notifyItemChanged(position);
    }

    /**
     * Clears and refills the caller's list instance rather than replacing it, so any other holder
     * of that list sees the database contents too.
     */
    public void reloadQuestions() {
        questions.clear();
        questions.addAll(AppManager.getDatabase().getAllCustomQuestions());
        notifyDataSetChanged();
    }

    public QuestionViewHolder newQuestionViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_question_item, parent, false);

        return new QuestionViewHolder(view);
    }

    public void bindQuestion(final QuestionViewHolder holder, int position) {
        final Question question = questions.get(position);
        viewBinder.bind(holder.swipeLayout, question.getQuestionId());

        // Only the exact string "dare" shows the dare icon; any other value shows the truth icon.
        if (question.getQuestionType().equals("dare")) {
            holder.typeIcon.setImageResource(R.drawable.dare_small_icon);
        } else {
            holder.typeIcon.setImageResource(R.drawable.truth_small_icon);
        }

        holder.typeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The database toggle runs first; then the in-memory type is set to the opposite
                // value and the row rebinds to show the new icon.
                if(question.getQuestionType().equals("dare")) {
                    AppManager.getDatabase().toggleQuestionType(question);
                    questions.get(holder.getAdapterPosition()).setQuestionType("truth");
                    notifyItemChanged(holder.getAdapterPosition());
                } else {
                    AppManager.getDatabase().toggleQuestionType(question);
                    questions.get(holder.getAdapterPosition()).setQuestionType("dare");
                    notifyItemChanged(holder.getAdapterPosition());
                }
            }
        });

        holder.questionText.setText(question.getQuestionText());

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only updates matter when an existing question is edited; the add and empty
                // callbacks do nothing.
                QuestionDialogListener listener = new QuestionDialogListener() {
                            @Override
                            public void onAdd(Question question) { }

                            @Override
                            public void onUpdate(Question updated) { updateQuestion(updated, holder.getAdapterPosition()); }

                            @Override
                            public void onEmpty() { }
                };

                // Opens prefilled with the question's current text, id and type, shown under the
                // fragment tag "dialog".
                EditQuestionDialog.newInstance(question.getQuestionText(), false, question.getQuestionId(),question.getQuestionType(), listener)
                        .show(activity.getSupportFragmentManager(), "dialog");
            }
        });

        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No position: a second tap while this row is being removed.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    removeQuestion(holder.getAdapterPosition());
                }
            }
        });
    }


    public void saveState(Bundle outState) {
        viewBinder.saveStates(outState);
    }


    public void restoreState(Bundle savedInstanceState) {
        viewBinder.restoreStates(savedInstanceState);
    }

    @Override
    public int getItemCount() {
        // Exactly the list size: unlike the player list, there is no extra trailing row.
        return questions.size();
    }
}
