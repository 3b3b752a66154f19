/*
 * Base for mappings such as IndexMapping; the setters are private to this class, so not even
 * subclasses can change inputData or the repeat configuration.
 */
package com.cytario.prontoforms.api.models.formdefinitions

abstract class Mapping {
    var inputData: String? = null
        private set
    var routeToRepeatConfiguration: RouteToRepeatConfiguration? = null
        private set
}
