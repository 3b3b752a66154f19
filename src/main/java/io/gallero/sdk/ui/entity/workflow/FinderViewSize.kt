/*
 * Carries a finder view's width and height as doubles, made parcelable by @Parcelize.
 */
package io.gallero.sdk.ui.entity.workflow

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
class FinderViewSize(val width: Double, val height: Double): Parcelable
