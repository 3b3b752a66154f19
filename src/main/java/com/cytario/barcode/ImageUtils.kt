@file:JvmName("ImageUtils")
@file:JvmMultifileClass

package com.cytario.barcode

import android.graphics.Bitmap
import android.graphics.Matrix

/**
 * Flip bitmap on x-axis, horizontally
 */
fun flipBitmap(bitmap: Bitmap): Bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postScale(-1f, 1f, bitmap.width * 0.5f, bitmap.height * 0.5f) }, false)
