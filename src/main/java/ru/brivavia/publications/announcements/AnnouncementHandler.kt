/*
 * Carries the nested announcement lists and a start index between screens as one JSON string,
 * written by toString with Gson and read back by toAnnouncementHandler.
 */
package ru.brivavia.publications.announcements

import com.google.gson.Gson

import ru.brivavia.domain.network.response.announcements.Announcement

class AnnouncementHandler(
        val list: List<List<Announcement>>,
        val index: Int
) {

    override fun toString(): String {
        return Gson().toJson(this)
    }

}

/**
 * Reads back the JSON that [AnnouncementHandler.toString] wrote.
 */
fun String.toAnnouncementHandler(): AnnouncementHandler = Gson().fromJson(this, AnnouncementHandler::class.java)
