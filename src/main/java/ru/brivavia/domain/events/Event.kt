/*
 * Data model of an event as read by Gson, holding its owner, time, place, optional duration and
 * the users linked to it, plus one user's attendance and profile fields.
 */
package ru.brivavia.domain.events

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import java.util.Date

data class Event(
        var id: Long,

        @SerializedName("ownerId")
        var ownerId: Long,

        val title: String,
        val place: String,
        val date: Date?,
        val duration: Duration?,

        var completedDate: String?,

        @SerializedName("eventUsers")
        val eventUsers: List<EventUser>,

        @SerializedName("userId")
        val userId: Long,

        val attend: Int,

        @SerializedName("fullName")
        val fullName: String,

        @SerializedName("userUrl")
        val userUrl: String,

        @SerializedName("userItemUrlForWeb")
        var userItemUrlForWeb: String
) {

    /**
     * Serializes the whole object to JSON with a new Gson instance, so the text includes every
     * field and the nested eventUsers.
     */
    override fun toString(): String {
        return Gson().toJson(this)
    }
}
