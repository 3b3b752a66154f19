/*
 * Builds a LegacyQuestionAnswer from one JSON object. Each plain field is read by key through
 * JsonUtils.fromJson, and the "answers" array is then turned into a list whose element form
 * depends on the question's data type. Router questions keep each answer as a string, and object
 * answers are written back as their JSON text. Every other data type has each element converted to
 * the class that SerializationHelper.getAnswerClass gives for it. The metadata array is read as a
 * typed list, and all values go straight to the LegacyQuestionAnswer constructor.
 */
package com.cytario.prontoforms.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.cytario.forms.QuestionDataType;
import com.cytario.prontoforms.api.models.datarecords.AnswerMetadata;
import com.cytario.prontoforms.api.models.datarecords.ExtraData;
import com.cytario.prontoforms.api.models.datarecords.LegacyQuestionAnswer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LegacyQuestionAnswerDeserializer implements JsonDeserializer<LegacyQuestionAnswer> {

    @Override
    public LegacyQuestionAnswer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Gson's getAsJsonObject throws IllegalStateException when the element is not a JSON
        // object, so only object input gets past this line.
        final JsonObject object = json.getAsJsonObject();

        // The answer's id is taken from the "questionId" key; there is no "answerId" key in this
        // format.
        final String answerId = JsonUtils.fromJson(object.get("questionId"), String.class);
        final Boolean error = JsonUtils.fromJson(object.get("error"), Boolean.class);
        // A null result and false both give false, so only an explicit true sets the error flag.
        final boolean hasError = error != null && error;
        final String errorMessage = JsonUtils.fromJson(object.get("errorMessage"), String.class);
        final String questionDataType = JsonUtils.fromJson(object.get("questionDataType"), String.class);
        final String questionType = JsonUtils.fromJson(object.get("questionType"), String.class);
        final ExtraData extraData = JsonUtils.fromJson(object.get("extraData"), ExtraData.class);
        final Boolean readOnly = JsonUtils.fromJson(object.get("readOnly"), Boolean.class);
        final Boolean required = JsonUtils.fromJson(object.get("required"), Boolean.class);
        final Boolean hidden = JsonUtils.fromJson(object.get("hidden"), Boolean.class);
        final String comment = JsonUtils.fromJson(object.get("comment"), String.class);
        final String lastModified = JsonUtils.fromJson(object.get("lastModified"), String.class);
        final String modifiedById = JsonUtils.fromJson(object.get("modifiedById"), String.class);

        final List<Object> answers = new ArrayList<>();
        // If "answers" is absent, an empty array is used so that no answers are added.
        final JsonArray rawAnswers = object.has("answers") ? object.getAsJsonArray("answers") : new JsonArray();
        if (QuestionDataType.ROUTER.isType(questionDataType)) {
            //Router answers stay raw JSON in a string.
            for (int i = 0; i < rawAnswers.size(); i++) {
                // An object answer is kept as its JSON text, so {"a":1} is stored as the string
                // {"a":1}.
                if (rawAnswers.get(i).isJsonObject()) {
                    answers.add(rawAnswers.get(i).toString());
                } else {
                    // A primitive answer is stored as its string value, so the number 5 becomes
                    // "5".
                    answers.add(rawAnswers.get(i).getAsString());
                }
            }
        } else {
            // The same class is used for every element, so all answers of one question share one
            // Java type.
            final Class answerClass = SerializationHelper.getAnswerClass(questionDataType);
            for (int i = 0; i < rawAnswers.size(); i++) {
                answers.add(JsonUtils.fromJson(rawAnswers.get(i), answerClass));
            }
        }

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // AnswerMetadata objects rather than untyped maps.
        final Type listType = new TypeToken<ArrayList<AnswerMetadata>>() {
        }.getType();
        // This key gets no empty-array default, unlike "answers", so an absent key hands null to
        // fromJson.
        final List<AnswerMetadata> answersMetadata = JsonUtils.fromJson(object.getAsJsonArray("answersMetadata"), listType);
        return new LegacyQuestionAnswer(answerId,
                answers,
                comment,
                hasError,
                errorMessage,
                questionDataType,
                readOnly,
                required,
                hidden,
                lastModified,
                modifiedById,
                answersMetadata,
                extraData);
    }
}
