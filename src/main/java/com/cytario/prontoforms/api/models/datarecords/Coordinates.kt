/*
 * Serializable position whose longitude, latitude and altitude all default to 0.0.
 */
package com.cytario.prontoforms.api.models.datarecords

import java.io.Serializable

class Coordinates(
    val longitude: Double = 0.0,
    val latitude: Double = 0.0,
    val altitude: Double = 0.0,
) : Serializable
