/*
 * A currency string paired with a value that defaults to 0.0, never null.
 */
package com.cytario.prontoforms.api.models.datarecords

class CurrencyAnswer(
    val currency: String? = null,
    val value: Double = 0.0,
)
