@file:JvmName("FooterKt")

package com.cytario.prontoforms.api.models.datarecords

/**
 * Null in gives null out; an empty footer stays an empty footer rather than becoming null.
 */
fun toLegacyFooter(footer: Footer?): LegacyFooter? {
    return footer?.let { LegacyFooter(answers = it.questions.toLegacyQuestionAnswers()) }
}

fun toCurrentFooter(legacyFooter: LegacyFooter?): Footer? {
    return legacyFooter?.let { Footer(questions = it.answers.toCurrentQuestionAnswers()) }
}
