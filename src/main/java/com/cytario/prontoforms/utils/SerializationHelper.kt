/*
 * Maps each question data type string to the class its answers are decoded into, for
 * QuestionAnswerDeserializer's non-router path. The table is filled once, when the object is first
 * used, with QuestionDataType values as keys.
 */
package com.cytario.prontoforms.utils

import com.cytario.forms.QuestionDataType
import com.cytario.prontoforms.api.models.datarecords.AttachmentAnswer
import com.cytario.prontoforms.api.models.datarecords.BarcodeAnswer
import com.cytario.prontoforms.api.models.datarecords.CurrencyAnswer
import com.cytario.prontoforms.api.models.datarecords.GeoStampAnswer
import kotlin.jvm.JvmStatic

object SerializationHelper {

    @JvmStatic
    fun getAnswerClass(questionDataType: String): Class<*> {
        // A type that is not in the table yields Any::class.java instead of null, so callers
        // always get a class; for example "unknown" maps to Any.
        return MAP_DATATYPE_ANSWERCLASS[questionDataType] ?: Any::class.java
    }

    /**
     * Several types share one class: image, audio, signature and file all map to AttachmentAnswer,
     * and text, contact, date and time types all map to String, so dates and times stay unparsed
     * text.
     */
    private val MAP_DATATYPE_ANSWERCLASS = HashMap<String, Class<*>>().apply {
        put(QuestionDataType.IMAGE.value, AttachmentAnswer::class.java)
        put(QuestionDataType.AUDIO.value, AttachmentAnswer::class.java)
        put(QuestionDataType.SIGNATURE.value, AttachmentAnswer::class.java)
        put(QuestionDataType.FILE.value, AttachmentAnswer::class.java)

        put(QuestionDataType.BARCODE.value, BarcodeAnswer::class.java)

        put(QuestionDataType.GEOLOCATION.value, GeoStampAnswer::class.java)

        put(QuestionDataType.CURRENCY.value, CurrencyAnswer::class.java)

        // Kotlin's Long::class.java, Double::class.java and Boolean::class.java are the primitive
        // JVM classes, so integer and duration answers come back as long, decimal as double and
        // yes/no as boolean.
        put(QuestionDataType.INTEGER.value, Long::class.java)
        put(QuestionDataType.DECIMAL.value, Double::class.java)
        put(QuestionDataType.YESNO.value, Boolean::class.java)
        put(QuestionDataType.INFO.value, String::class.java)

        put(QuestionDataType.TEXT.value, String::class.java)
        put(QuestionDataType.EMAIL.value, String::class.java)
        put(QuestionDataType.PHONE.value, String::class.java)
        put(QuestionDataType.URL.value, String::class.java)
        put(QuestionDataType.DATE.value, String::class.java)
        put(QuestionDataType.TIME.value, String::class.java)
        put(QuestionDataType.TIMESTAMP.value, String::class.java)

        put(QuestionDataType.DURATION.value, Long::class.java)
    }
}
