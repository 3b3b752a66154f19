/*
 * Declares a decoder that turns a stored image path into a Uri, given a Context.
 */
package com.cytario.prontoforms.camera.interfaces

import android.content.Context
import android.net.Uri

interface ImageDecrypter {
    fun decode(context: Context, path: String): Uri
}
