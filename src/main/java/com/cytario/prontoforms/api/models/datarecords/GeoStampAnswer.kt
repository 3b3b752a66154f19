/*
 * Result of a geostamp capture, either a success with coordinates, accuracy and address, or an
 * error message. createErrorAnswer keeps only the error, source and time, so success stays false
 * and coordinates stay null.
 */
package com.cytario.prontoforms.api.models.datarecords

class GeoStampAnswer(
    val timestamp: String? = null,
    val success: Boolean = false,
    val coordinates: Coordinates? = null,
    val geoSource: String? = null,
    val accuracy: Float? = null,
    val errorMessage: String? = null,
    val address: String? = null
) {
    companion object {
        fun createErrorAnswer(errorMessage: String?, geoSource: String?, timestamp: String?): GeoStampAnswer {
            return GeoStampAnswer(
                errorMessage = errorMessage,
                geoSource = geoSource,
                timestamp = timestamp
            )
        }
    }
}
