/*
 * Creates form-not-found errors through two factories, one keyed by id and one by name and tags,
 * each keeping only its own lookup keys beside the message.
 */
package com.cytario.prontoforms

import com.cytario.forms.FormLoadException

class FormNotFoundException private constructor(
    message: String,
    val id: String? = null,
    val name: String? = null,
    val tags: List<String>? = null
) : FormLoadException(message) {
    companion object {
        @JvmStatic
        fun createById(id: String?) =
                FormNotFoundException(String.format("Form with id '%s' not found", id), id = id)

        fun createByNameAndTags(name: String?, tags: List<String>?) =
                FormNotFoundException(FormLoadException.createByNameAndTags("Form with", name, tags), name = name, tags = tags)
    }
}
