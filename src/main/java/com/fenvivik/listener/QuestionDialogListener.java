/*
 * Callbacks a question dialog fires on blank input, a new question, or an edit.
 */
package com.fenvivik.listener;

import com.fenvivik.model.Question;

public interface QuestionDialogListener {
    public void onEmpty();
    public void onAdd(Question q);
    void onUpdate(Question q);
}
