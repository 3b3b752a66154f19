/*
 * Builds a QuestionAnswer from a JSON object by reading its plain fields with JsonUtils.fromJson,
 * then decoding each element of "answers" according to the question's data type string, and
 * finally the "answersMetadata" list. Router questions keep every answer as a string, while all
 * other types decode each element into the class that SerializationHelper.getAnswerClass returns
 * for that data type.
 */
package com.cytario.prontoforms.utils

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.cytario.forms.QuestionDataType
import com.cytario.prontoforms.api.models.datarecords.AnswerMetadata
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer
import com.cytario.prontoforms.api.models.datarecords.UpdateInfo
import java.lang.reflect.Type

class QuestionAnswerDeserializer : JsonDeserializer<QuestionAnswer> {

    @Throws(JsonParseException::class)
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): QuestionAnswer {

        // asJsonObject throws if the element is not a JSON object, so arrays, primitives and null
        // are rejected here before any field is read.
        val jsonObject = json.asJsonObject
        val questionId = JsonUtils.fromJson(jsonObject.get("questionId"), String::class.java)
        val questionLabel = JsonUtils.fromJson(jsonObject.get("questionLabel"), String::class.java)
        val viewState = JsonUtils.fromJson(jsonObject.get("viewState"), QuestionAnswer.ViewState::class.java)
        val dataType = JsonUtils.fromJson(jsonObject.get("questionDataType"), String::class.java)
        val comment = JsonUtils.fromJson(jsonObject.get("comment"), String::class.java)
        val errorMessage = JsonUtils.fromJson(jsonObject.get("errorMessage"), String::class.java)
        val lastModifiedUpdateInfo = JsonUtils.fromJson(jsonObject.get("lastModified"), UpdateInfo::class.java)
        val deviceSideState = JsonUtils.fromJson(jsonObject.get("deviceSideState"), QuestionAnswer.DeviceSideState::class.java)

        val answers: MutableList<Any?> = mutableListOf()
        // getAsJsonArray returns null when "answers" is absent, so an empty array stands in
        // for it.
        val jsonAnswers = jsonObject.getAsJsonArray("answers") ?: JsonArray()

        // Router answers stay raw: an object element such as {"a":1} is stored as its JSON text,
        // and any other element is stored through asString, so the list holds only strings.
        if (QuestionDataType.ROUTER.isType(dataType)) {
            for (jsonAnswer in jsonAnswers) {
                if (jsonAnswer.isJsonObject) {
                    answers.add(jsonAnswer.toString())
                } else {
                    answers.add(jsonAnswer.asString)
                }
            }
        } else {
            // One class is chosen for the whole array, so every answer of the question is decoded
            // the same way; an unmapped data type gets Any::class.java.
            val answerClass = SerializationHelper.getAnswerClass(dataType)
            jsonAnswers.forEach {
                answers.add(JsonUtils.fromJson(it, answerClass))
            }
        }

        // The anonymous TypeToken subclass keeps the generic ArrayList<AnswerMetadata> type, which
        // erasure would otherwise lose at runtime.
        val answersMetadataType = object : TypeToken<ArrayList<AnswerMetadata>>() {}.type
        // Unlike "answers", a missing "answersMetadata" is not replaced by an empty array, so the
        // absent value is handed to JsonUtils.fromJson as it is.
        var answersMetadata = JsonUtils.fromJson<List<AnswerMetadata>>(jsonObject.getAsJsonArray("answersMetadata"), answersMetadataType)

        return QuestionAnswer(questionId, questionLabel, answers, comment, errorMessage, dataType, lastModifiedUpdateInfo, answersMetadata, viewState, deviceSideState)
    }
}
