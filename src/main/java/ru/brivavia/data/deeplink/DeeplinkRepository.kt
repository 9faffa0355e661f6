/*
 * Classifies deeplink URLs by substring and extracts the target id from their path or query. Each
 * isXUrl check only tests whether a marker word appears anywhere in the url. Each getX parser
 * takes the text after the marker's path segment, drops any query string and converts the result.
 * The parsers need the marker present: without it, split returns a single piece and indexing [1]
 * throws IndexOutOfBoundsException.
 */
package ru.brivavia.data.deeplink

import java.net.URLDecoder
import ru.brivavia.data.RxSchedulers
import ru.brivavia.domain.deeplinks.DeeplinkDataSource

class DeeplinkRepository(private val rxSchedulers: RxSchedulers) : DeeplinkDataSource{
    companion object {
        const val NOTE_PART = "Note"
        const val DUDE_PART = "People"
        const val GROUP_PART = "Groups"
        const val FILE_PART = "Files"
        const val POST_PART = "UserItems"
        const val TAGS_PART = "Tags"
        const val FORM_PART = "CustomForm"
        const val PRIVATE_MESSAGES = "PrivateMessages"
        const val PRIVATE_MESSAGES_CHAIN_ID = "chainId"
    }

    override fun isPrivateMessageUrl(url: String): Boolean {
        return url.contains(PRIVATE_MESSAGES)
    }

    override fun isNoteUrl(url: String): Boolean {
        return url.contains(NOTE_PART)
    }

    override fun isDudeUrl(url: String): Boolean {
        return url.contains(DUDE_PART)
    }

    override fun isGroupUrl(url: String): Boolean {
        return url.contains(GROUP_PART)
    }

    override fun isFilesUrl(url: String): Boolean {
        return url.contains(FILE_PART)
    }

    override fun isPostUrl(url: String): Boolean {
        return url.contains(POST_PART)
    }

    override fun isFormUrl(url: String): Boolean {
        return url.contains(FORM_PART)
    }

    override fun isTagsUrl(url: String): Boolean {
        return url.contains(TAGS_PART)
    }

    private fun decodedUrl(thing: String): String {
        return URLDecoder.decode(thing, "UTF-8")
    }

    /**
     * The id is URL-decoded twice: "People/a%2520b?x=1" yields "a%2520b", which decodes to "a%20b"
     * and then to "a b".
     */
    override fun getDude(url: String): String {

        val stringId =
            if (url.contains("?")) url.split(DUDE_PART + "/")[1].split("?")[0]
            else url.split(DUDE_PART + "/")[1]

        return decodedUrl(decodedUrl(stringId))
    }

    /**
     * Unlike the other path parsers, this keeps any query string and does no decoding.
     */
    override fun getTag(url: String): String {
        return url.split(TAGS_PART + "/")[1]
    }

    /**
     * Returns everything after "?fileId=", including any parameters that follow it.
     */
    override fun getFile(url: String): String {
        return url.split("?fileId=")[1]
    }

    /**
     * A non-numeric segment makes toLong throw NumberFormatException.
     */
    override fun getForm(url: String): Long {
        return if (url.contains("?")) url.split(FORM_PART + "/")[1].split("?")[0].toLong()
        else url.split(FORM_PART + "/")[1].toLong()
    }

    override fun getGroup(url: String): String {
        val stringId =
            if (url.contains("?")) url.split(GROUP_PART + "/")[1].split("?")[0]
            else url.split(GROUP_PART + "/")[1]

        return decodedUrl(decodedUrl(stringId))
    }

    override fun getNote(url: String): Long {
        return if (url.contains("?")) url.split(NOTE_PART + "/")[1].split("?")[0].toLong()
        else url.split(NOTE_PART + "/")[1].toLong()
    }

    /**
     * "UserItems/Details/123?x=1" yields 123; the Details segment must come directly after
     * UserItems.
     */
    override fun getPost(url: String): Long {
        return if (url.contains("?")) url.split(POST_PART + "/Details/")[1].split("?")[0].toLong()
        else url.split(POST_PART + "/Details/")[1].toLong()
    }

    /**
     * Scans the query parameters in order and returns the value of the first one whose text
     * contains "chainId": "PrivateMessages?a=1&chainId=42" gives 42, and -1 is returned when no
     * parameter matches.
     */
    override fun getPrivateMessage(url: String): Long {
        val params = url.split(PRIVATE_MESSAGES + "?")[1].split("&")

        for (param in params) {
            if(param.contains(PRIVATE_MESSAGES_CHAIN_ID)) return param.split("=")[1].toLong()
        }
        return -1
    }
}
