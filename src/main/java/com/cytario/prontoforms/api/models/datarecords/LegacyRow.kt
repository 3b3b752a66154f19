/*
 * Holds one row's pages, defaulting to an empty list.
 */
package com.cytario.prontoforms.api.models.datarecords

class LegacyRow(
    val pages: List<LegacyPage> = ArrayList()
)
