/*
 * Carries a file path plus encrypted and in-memory flags between Android components as a
 * Parcelable, storing each Boolean as an Int of 1 or 0.
 */
package com.cytario.prontoforms.camera

import android.os.Parcel
import android.os.Parcelable

data class PathHolder(val path: String, val encrypted:Boolean, val isInMemory:Boolean) :
    Parcelable {
    /**
     * Fields are read in the same order writeToParcel writes them; a null path string read here
     * throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt()==1,
        parcel.readInt()==1
    )

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(path)
        dest?.writeInt(if(encrypted) 1 else 0)
        dest?.writeInt(if(isInMemory) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

     companion object CREATOR : Parcelable.Creator<PathHolder> {
        override fun createFromParcel(parcel: Parcel): PathHolder {
            return PathHolder(parcel)
        }

        override fun newArray(size: Int): Array<PathHolder?> {
            return arrayOfNulls<PathHolder?>(size)
        }
    }

}
