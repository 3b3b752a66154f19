/*
 * Immutable question built through its constructor, where every argument is optional: texts, flags
 * and configurations default to null and exceptions to an empty list. Its controlConfiguration is
 * what the type checks in FormModelKt inspect.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class Question(
    val identifier: String? = null,
    val label: String? = null,
    val questionText: String? = null,
    val required: Boolean? = null,
    val readOnly: Boolean? = null,
    val hidden: Boolean? = null,
    val formattedText: Boolean? = null,
    val dataConfiguration: DataConfiguration? = null,
    val controlConfiguration: ControlConfiguration? = null,
    val exceptions: List<ValidationException> = emptyList(),
    val comment: Comment? = null,
    val help: Help? = null
) {

    /**
     * Read through dataConfiguration on each access, so it is null whenever dataConfiguration or
     * its effect is null.
     */
    val imageEffect: String?
        get() = dataConfiguration?.effect
}
