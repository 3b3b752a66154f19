/*
 * Adds firstQuestionOrNull to Footer, which searches the questions held by its items.
 */
@file:JvmName("FooterKt")

package com.cytario.prontoforms.api.models.formdefinitions

/**
 * Items with a null question are skipped. The result is null when the list is null or when no
 * question matches the predicate.
 */
fun Footer.firstQuestionOrNull(predicate: (Question) -> Boolean): Question? =
    questions?.mapNotNull { it.question }?.firstOrNull(predicate)
