/*
 * Describes a section by id and type, holding its answers, rows and an optional footer.
 */
package com.cytario.prontoforms.api.models.datarecords

class LegacySection(
    val sectionId: String? = null,
    val sectionType: String? = null,
    val ignored: Boolean = false
) {
    var footer: LegacyFooter? = null
    var answers: List<LegacyQuestionAnswer> = ArrayList()
    var rows: List<LegacyRow> = ArrayList()
}
