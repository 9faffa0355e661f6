package ru.brivavia.fullscreenimage

import android.os.Parcel
import android.os.Parcelable

/**
 * An image of the fullscreen viewers: its url, the small one shown until it comes, and the file it
 * is, when it is one.
 */
class FullscreenData(
    val imageUri: String,
    val beforeLoadThumbUri: String? = null,
    val fileId: String? = null,
    val fileName: String? = null
) : Parcelable {

    constructor(source: Parcel) : this(source.readString()!!, source.readString(), source.readString(), source.readString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(imageUri)
        dest.writeString(beforeLoadThumbUri)
        dest.writeString(fileId)
        dest.writeString(fileName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FullscreenData> = object : Parcelable.Creator<FullscreenData> {
            override fun createFromParcel(source: Parcel) = FullscreenData(source)
            override fun newArray(size: Int): Array<FullscreenData?> = arrayOfNulls(size)
        }
    }
}
