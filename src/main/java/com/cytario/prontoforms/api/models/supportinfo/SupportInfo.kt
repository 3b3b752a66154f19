/*
 * Holds support details keyed by locale strings; getData picks one entry per call.
 */
package com.cytario.prontoforms.api.models.supportinfo

import com.cytario.prontoforms.utils.LocaleUtils

class SupportInfo {

    val identifier: String? = null
    val level: String? = null
    private val data: Map<String, SupportInfoData>? = null

    fun getData(): SupportInfoData {
        // Never returns null: absent data or no fitting entry yields a fresh default
        // SupportInfoData.
        return when {
            data != null -> {
                // Keys and values are read from the same map, so index i in both arrays names one
                // entry.
                val locales = data.keys.map { LocaleUtils.parseLocale(it) }.toTypedArray()
                val dataValues = data.values.toTypedArray()
                val matchIndex = LocaleUtils.findDefaultLocaleMatch(locales)
                when {
                    matchIndex >= 0 -> dataValues[matchIndex]
                    // otherwise use the first entry whose key parses to no locale
                    else -> dataValues.indices.firstOrNull { locales[it] == null }?.let { dataValues[it] } ?: SupportInfoData()
                }
            }
            else -> SupportInfoData()
        }
    }
}
