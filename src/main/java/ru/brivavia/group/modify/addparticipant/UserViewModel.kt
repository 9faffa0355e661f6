/*
 * Holds one user's display fields for a list row and makes them Parcelable. The Parcel constructor
 * and writeToParcel must handle the fields in the same order and with the same types, or every
 * field after the first mismatch is read wrongly.
 */
package ru.brivavia.group.modify.addparticipant

import android.os.Parcel
import android.os.Parcelable

data class UserViewModel(
    val id: Long,
    val name: String,
    val firstName: String,
    val position: String?,
    val avatarUrl: String?,
    val photolayerUrl: String?,
    var isFollowedByCurrentUser: Boolean = false,
    var isSelected: Boolean = false
) : Parcelable {

    /**
     * The order here is id, name, firstName, the three nullable strings, then two ints. Because of
     * the !!, a null stored for name or firstName throws here.
     */
    constructor(source: Parcel) : this(
        source.readLong(),
        source.readString()!!,
        source.readString()!!,
        source.readString(),
        source.readString(),
        source.readString(),
        source.readInt() == 1,
        source.readInt() == 1
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeString(name)
        writeString(firstName)
        writeString(position)
        writeString(avatarUrl)
        writeString(photolayerUrl)
        // Booleans are stored as ints, 1 for true and 0 for false. The constructor treats only 1
        // as true.
        writeInt(if (isFollowedByCurrentUser.not()) 0 else 1)
        writeInt(if (isSelected.not()) 0 else 1)
        // with returns its last expression, so Unit makes the function return Unit as the override
        // requires.
        Unit
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserViewModel> = object : Parcelable.Creator<UserViewModel> {
            override fun createFromParcel(source: Parcel): UserViewModel = UserViewModel(source)
            override fun newArray(size: Int): Array<UserViewModel?> = arrayOfNulls(size)
        }
    }
}
