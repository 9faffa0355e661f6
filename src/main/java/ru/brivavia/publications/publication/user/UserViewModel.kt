/*
 * Carries a picked user between screens as a Parcelable. writeToParcel and the Parcel constructor
 * must keep the same field order (id, name, avatarUrl, alias), or values are read into the wrong
 * fields.
 */
package ru.brivavia.publications.publication.user

import android.os.Parcel
import android.os.Parcelable

/**
 * A user to mention or award; it travels back from PickUserActivity as a Parcelable.
 */
data class UserViewModel(
    val id: Long,
    val name: String,
    val avatarUrl: String?,
    val alias: String?
) : Parcelable {

    /**
     * name is forced non-null with !!, so a parcel holding a null name throws NullPointerException
     * here.
     */
    constructor(source: Parcel) : this(source.readLong(), source.readString()!!, source.readString(), source.readString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(name)
        writeString(avatarUrl)
        writeString(alias)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserViewModel> = object : Parcelable.Creator<UserViewModel> {
            override fun createFromParcel(source: Parcel): UserViewModel = UserViewModel(source)
            override fun newArray(size: Int): Array<UserViewModel?> = arrayOfNulls(size)
        }
    }
}
