/*
 * Converts footers between legacy and current forms, answer by answer. A null footer in either
 * direction gives null.
 */
@file:JvmName("FooterKt")

package com.cytario.prontoforms.api.models.datarecords

fun toLegacyFooter(footer: Footer?): LegacyFooter? {
    return footer?.let { LegacyFooter(answers = toLegacyQuestionAnswers(it.questions).toMutableList()) }
}

fun toCurrentFooter(legacyFooter: LegacyFooter?): Footer? {
    return legacyFooter?.let { Footer(questions = toCurrentQuestionAnswers(it.answers).toMutableList()) }
}
