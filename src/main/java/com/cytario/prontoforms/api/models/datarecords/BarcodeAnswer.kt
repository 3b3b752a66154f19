/*
 * Holds a barcode value and its type, both optional.
 */
package com.cytario.prontoforms.api.models.datarecords

class BarcodeAnswer(
    val barcodeValue: String? = null,
    val barcodeType: String? = null,
)
