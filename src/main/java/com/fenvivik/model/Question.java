/*
 * Holds the five columns of one question row. Every field starts null, and the text-only queries
 * set just questionText, so the other fields stay null unless filled from a full row.
 */
package com.fenvivik.model;

public class Question {
    String categoryId;
    String categoryName;
    String questionId;
    String questionText;
    String questionType;

    public String getCategoryId() {
        return this.categoryId;
    }

    public void setCategoryId(String catId) {
        this.categoryId = catId;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    public void setCategoryName(String catName) {
        this.categoryName = catName;
    }

    public String getQuestionText() {
        return this.questionText;
    }

    public void setQuestionText(String text) {
        this.questionText = text;
    }

    public String getQuestionId() {
        return this.questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionType() {
        return this.questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }
}
