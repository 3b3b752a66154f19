/*
 * Base for mapping items; type and value can be set only inside this class, while questionId is
 * open so a subclass may override it.
 */
package com.cytario.prontoforms.api.models.formdefinitions

abstract class MappingItem {

    var type: String? = null
        private set

    open val questionId: String? = null

    var value: String? = null
        private set
}
