/*
 * Read state of a message, mapped by Gson from JSON "read" and "unread".
 */
package ru.brivavia.domain.messenger.message

import com.google.gson.annotations.SerializedName

enum class ReadStatusEnum {

    @SerializedName("read")
    READ,

    @SerializedName("unread")
    UNREAD
}
