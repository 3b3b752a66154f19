/*
 * Serializable location-selection settings whose flags default to false and whose counts default
 * to zero, so an unfilled instance allows neither map nor list selection; the two header ids stay
 * null.
 */
package com.cytario.prontoforms.api.models.formdefinitions

import java.io.Serializable

class LocationFilter : Serializable {
    var defaultMapSelect = false
        private set
    var allowMapSelect = false
        private set
    var allowListSelect = false
        private set
    /**
     * Both maxPins and radius are plain Ints with 0 as default, so a zero cannot be told apart
     * from a value that was never set.
     */
    var maxPins = 0
        private set
    var radius = 0
        private set
    var longitudeHeaderId: String? = null
        private set
    var latitudeHeaderId: String? = null
        private set
}
