package com.cytario.prontoforms.api.models.formdefinitions

/**
 * Represents the definitions of template questions.
 */
class Template {
    /**
     * Empty by default when no template questions are given.
     */
    val questions: List<Question> = listOf()
}
