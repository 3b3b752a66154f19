/*
 * A data-record section that holds questions, a footer, rows and view state. In ViewState, ignored
 * and collapsed both default to false.
 */
package com.cytario.prontoforms.api.models.datarecords

class Section(
    val sectionId: String? = null,
    val sectionType: String? = null,
    val sectionLabel: String? = null,

    var questions: List<QuestionAnswer>? = null,
    var footer: Footer? = null,
    var rows: List<Row>? = null,
    var viewState: ViewState? = null,
    var deviceSideState: DeviceSideState? = null
) {

    class ViewState(
        var ignored: Boolean = false,
        var collapsed: Boolean = false
    )

    class DeviceSideState
}
