/*
 * Holds a question's single barcode answer, a value plus its barcode type, and converts it to and
 * from QuestionAnswer records. Scanner results enter through setBarcodeAnswer, which converts the
 * format to the server's naming. Typed text enters through setAnswer, which keeps the previous
 * type. Both paths go through updateBarcodeAnswer to store the answer, stamp the modification time
 * and notify listeners. Router questions exchange bare value strings, which are read back either
 * as JSON descriptors or as plain values with no type.
 */
package com.cytario.prontoforms.form;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.cytario.forms.QuestionDataType;
import com.cytario.forms.QuestionWrapper;
import com.cytario.prontoforms.api.models.datarecords.BarcodeAnswer;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.utils.BarcodeUtil;
import com.cytario.prontoforms.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BarcodeAnswerProvider extends AnswerProvider {
    /**
     * Current answer; null means unanswered.
     */
    private BarcodeAnswer mAnswer;
    public BarcodeAnswerProvider(QuestionWrapper question) {
        super(question);
    }

    public String[] getEncodings(){
        // The barcode formats offered to the scanner come from the question's control
        // configuration.
        return question.getControlConfiguration().getScanOptions();
    }

    public BarcodeAnswer getBarcodeAnswer() {
        return mAnswer;
    }

    public void setBarcodeAnswer(String resultFormat, String value) {
        // Clearing an answer that is already empty is a no-op with no notification.
        if (value == null && this.mAnswer == null){
            return;
        }
        BarcodeAnswer barcodeAnswer = null;
        if (value != null){
            String serverFriendlyFormat = BarcodeUtil.convertToServerFormat(resultFormat);
            barcodeAnswer = new BarcodeAnswer(value, serverFriendlyFormat);
        }
        // A null origin is passed, marking a change made on the device rather than one carrying a
        // given origin.
        updateBarcodeAnswer(barcodeAnswer, null);
    }

    @Override
    public String getAnswer() {
        if (mAnswer == null){
            return null;
        }

        return mAnswer.getBarcodeValue();
    }

    @Override
    public void setAnswer(String answer, AnswerOrigin answerOrigin) {
        // This empty-to-empty check runs before isNewAnswer, so clearing an unanswered question
        // never notifies.
        if (answer == null && mAnswer == null){
            return;
        }

        if (!isNewAnswer(answer, answerOrigin)){
            return;
        }
        BarcodeAnswer newBarcodeAnswer = null;
        if (answer != null){
            // Typed values keep the type of the previous answer; when there was no previous
            // answer, the type is null.
            newBarcodeAnswer = new BarcodeAnswer(answer, this.mAnswer != null ? mAnswer.getBarcodeType() : null);
        }
        updateBarcodeAnswer(newBarcodeAnswer, answerOrigin);
    }

    private void updateBarcodeAnswer(BarcodeAnswer barcodeAnswer, AnswerOrigin answerOrigin) {
        // The answer is stored before stamping and notifying, so listeners already see the new
        // value.
        this.mAnswer = barcodeAnswer;
        updateLastModified(answerOrigin);
        notifyAnswerChanged(answerOrigin);
    }

    @Override
    public boolean isAnswered() {
        return (mAnswer != null);
    }

    @Override
    public QuestionAnswer toUploadQuestionAnswer() {
        if (QuestionDataType.ROUTER.isType(question.getDataType())){
            // Router uploads carry just the value, or an empty list when unanswered.
            List<String> answerStrings = Collections.emptyList();
            if (mAnswer != null){
                answerStrings = Collections.singletonList(mAnswer.getBarcodeValue());
            }
            return createQuestionAnswer(answerStrings);
        }
        return toQuestionAnswer();
    }

    @Override
    public QuestionAnswer toQuestionAnswer() {
        List<BarcodeAnswer> answerStrings = new ArrayList<BarcodeAnswer>();
        if (mAnswer != null){
            answerStrings.add(mAnswer);
        }
        return createQuestionAnswer(answerStrings);
    }

    @Override
    public void fromQuestionAnswer(QuestionAnswer questionAnswer) {
        readQuestionAnswer(questionAnswer);
        List<BarcodeAnswer> answers;
        if (QuestionDataType.ROUTER.isType(question)) {
            answers = fromRouterAnswers(questionAnswer);
        }
        else {
            // Non-router records are expected to already hold BarcodeAnswer objects; this cast is
            // unchecked.
            answers = (List<BarcodeAnswer>) questionAnswer.getAnswers();
        }

        // Only the first answer is used. An empty list keeps the current answer and skips
        // notification, and no modification stamp is made either way.
        if (answers.size() > 0){
            mAnswer = answers.get(0);
            notifyAnswerChanged();
        }
    }

    private List<BarcodeAnswer> fromRouterAnswers(QuestionAnswer answer) {
        List<BarcodeAnswer> values = new ArrayList<BarcodeAnswer>();

        // A null answers list yields no values, leaving the current answer unchanged.
        List<String> routerAnswers = (List<String>) answer.getAnswers();
        if (routerAnswers != null) {
            for (String a : routerAnswers) {
                values.add(convertToBarcodeAnswer(a));
            }
        }

        return values;
    }


    public String getData() {
        if (mAnswer == null) {
            return null;
        }
        return mAnswer.getBarcodeValue();
    }

    private BarcodeAnswer convertToBarcodeAnswer(String answer){
        //might be passed a barcode descriptor JSON object or a plain String
        JsonElement jsonElement = null;
        try {
            jsonElement = JsonUtils.fromJson(answer, JsonElement.class);
        } catch (JsonSyntaxException e) {
            // not JSON; handled below as a plain barcode value
        }

        // A JSON object is parsed as a full descriptor with value and type. Anything else,
        // including text that fails JSON parsing, becomes a value with a null type.
        BarcodeAnswer barcodeAnswer = jsonElement != null && jsonElement.isJsonObject() ?
                JsonUtils.fromJson(answer, BarcodeAnswer.class) : new BarcodeAnswer(answer, null);

        return barcodeAnswer;
    }
}
