/*
 * Pairs a type string with an optional reference to item details.
 */
package com.cytario.prontoforms.api.models.items

class Item {

    val type: String? = null
    val itemRef: ItemRef? = null
}
