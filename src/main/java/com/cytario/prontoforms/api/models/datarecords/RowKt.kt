package com.cytario.prontoforms.api.models.datarecords

import com.cytario.prontoforms.common.utils.LangUtils

/**
 * Row ids are dropped; the legacy row only carries its pages.
 */
fun toLegacyRows(rows: List<Row>): List<LegacyRow> =
    rows.map { LegacyRow(toLegacyPages(it.pages)) }


// Each converted row gets a freshly generated id.
fun toRows(rows: List<LegacyRow>): List<Row> =
    rows.map { Row(LangUtils.generateUniqueId(), toPages(it.pages)) }
