/*
 * Argument keys for the question path and request code, shared by question dialogs.
 */
package com.cytario.prontoforms.ui.form;

public interface QuestionRequest {
    String EXTRA_QUESTION_PATH = "extra_question_path";
    String EXTRA_REQUEST_CODE = "extra_request_code";
}
