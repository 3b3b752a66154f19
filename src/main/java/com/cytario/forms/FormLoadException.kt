/*
 * Builds not-found messages for form loading failures, alongside an exception that can carry the
 * affected question's label.
 */
package com.cytario.forms

/** Exception indicating a problem loading a form & question. */
@Suppress("UseCheckOrError")
open class FormLoadException @JvmOverloads constructor(
    message: String?,
    cause: Throwable? = null,
    val questionLabel: String? = null
) : Exception(message, cause) {
    companion object {
        /**
         * Example: prefix "Form", name "A", tags x and y gives "Form name 'A' and tag 'x', 'y' not
         * found"; with no tags only the name clause is used, even for a null name.
         */
        fun createByNameAndTags(prefix: String, name: String?, tags: List<String>?): String {
            var ret = StringBuilder(prefix)
            val tagText = tags?.joinToString { "'" + it + "'" }
            if (!name.isNullOrEmpty() && !tags.isNullOrEmpty()) {
                ret.append(" name '%s' and tag %s not found".format(name, tagText))
            }else if(tags.isNullOrEmpty()){
                ret.append(" name '%s' not found".format(name))
            }else {
                ret.append(" tag %s not found".format(tagText))
            }
           return ret.toString()
        }
    }
}
