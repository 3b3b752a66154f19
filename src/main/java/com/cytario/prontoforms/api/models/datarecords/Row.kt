/*
 * A row with an optional id and its pages.
 */
package com.cytario.prontoforms.api.models.datarecords

class Row(
    val rowId: String? = null,
    val pages: List<Page> = mutableListOf()
)
