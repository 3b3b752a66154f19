/*
 * Converts sections between the current and legacy models, passing questions, footer and rows to
 * their own converters. Toward legacy, null lists become empty lists and only the ignored flag is
 * kept. Toward current, sectionLabel is null and collapsed starts false.
 */
package com.cytario.prontoforms.api.models.datarecords

fun toLegacySections(sections: List<Section>): List<LegacySection> =
    sections.map {
        LegacySection(
            it.sectionId,
            it.sectionType,
            it.viewState?.ignored ?: false
        ).apply {
            answers = toLegacyQuestionAnswers(it.questions ?: emptyList<QuestionAnswer>())
            footer = toLegacyFooter(it.footer)
            rows = toLegacyRows(it.rows ?: emptyList<Row>())
        }
    }

fun toSections(sections: List<LegacySection>): List<Section> =
    sections.map {
        Section(
            it.sectionId,
            it.sectionType,
            null,
            toCurrentQuestionAnswers(it.answers),
            toCurrentFooter(it.footer),
            toRows(it.rows),
            Section.ViewState(it.ignored, false)
        )
    }
