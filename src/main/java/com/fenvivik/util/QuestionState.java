package com.fenvivik.util;

/**
 * Process-wide static holder of the current question; every field starts as an empty string.
 */
public class QuestionState {

    public static String questionText = "";
    public static String questionId = "";
    public static String questionType = "";

}
