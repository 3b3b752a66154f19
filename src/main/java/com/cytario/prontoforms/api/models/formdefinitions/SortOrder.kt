/*
 * One Serializable sort key for SelectData.orders: a header id and a direction string.
 */
package com.cytario.prontoforms.api.models.formdefinitions

import java.io.Serializable

class SortOrder : Serializable {
    var headerId: String? = null
        private set
    var direction: String? = null
        private set
}
