/*
 * Help content for a Question: a type plus optional URL, video, HTML text and image id fields, all
 * null until filled and read-only from outside.
 */
package com.cytario.prontoforms.api.models.formdefinitions

class Help {

    var type: String? = null
        private set
    var url: String? = null
        private set
    var videoUrl: String? = null
        private set
    var videoKey: String? = null
        private set
    var htmlText: String? = null
        private set
    var linkExternal: Boolean? = null
        private set
    /**
     * An array, so its elements can still be changed by any holder even though the reference
     * itself cannot be reassigned.
     */
    var imageIds: Array<String>? = null
        private set
}
