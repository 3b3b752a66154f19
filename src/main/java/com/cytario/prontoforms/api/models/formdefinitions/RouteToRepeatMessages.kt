/*
 * Holds the nullable message strings referenced by RouteToRepeatConfiguration.messages, one per
 * outcome of the add, update and delete operations.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class RouteToRepeatMessages {
    // Messages for the Route To add, update and delete operations.
    var addAlreadyExists: String? = null
        private set
    var addValidationError: String? = null
        private set
    var addSuccess: String? = null
        private set
    var updateValidationError: String? = null
        private set
    /**
     * Add has no not-found message and delete has no validation-error message; only these listed
     * outcomes carry text.
     */
    var updateNotFound: String? = null
        private set
    var updateSuccess: String? = null
        private set
    var deleteNotFound: String? = null
        private set
    var deleteSuccess: String? = null
        private set
}
