/*
 * Data model of one user's link to an event as read by Gson.
 */
package ru.brivavia.domain.events

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class EventUser(
        @SerializedName("userId")
        var userId: Long,

        @SerializedName("eventId")
        var eventId: Long,

        var attend: Int,

        @SerializedName("fullName")
        var fullName: String,

        var avatar: String,

        @SerializedName("userUrl")
        var userUrl: String
) {

    /**
     * Serializes every field to JSON with a new Gson instance.
     */
    override fun toString(): String {
        return Gson().toJson(this)
    }
}
