/*
 * Describes one form section: naming, edit permissions, row limits, layout, footer, triggers,
 * style and template. Questions sit directly in questions and also inside pages;
 * firstQuestionOrNull searches questions first, then the footer, then each page in order.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class Section {
    var name: String? = null
        private set
    var label: String? = null
        private set
    var identifier: String? = null
        private set
    var canAdd: Boolean? = null
        private set
    var canDelete: Boolean? = null
        private set
    var canEdit: Boolean? = null
        private set
    var showHeader: Boolean? = null
        private set
    var minRows: Int? = null
        private set
    var maxRows: Int? = null
        private set
    var layout: Layout? = null
        private set
    var footer: Footer? = null
        private set
    val triggers: List<Trigger> = mutableListOf()
    var type: String? = null
        private set
    var columnCount: Int = 0
        private set
    var style: Style? = null
        private set
    var template: Template? = null
        private set

    /**
     * Unlike most fields here, pages has a public setter.
     */
    var pages: List<PagesItem> = mutableListOf()

    val questions: List<QuestionItem> = mutableListOf()
}
