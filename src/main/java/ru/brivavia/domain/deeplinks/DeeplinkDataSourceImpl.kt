/*
 * Classifies deeplink URLs by substring and extracts identifiers by splitting strings. Each is*
 * check only tests whether a fixed marker from the companion object appears anywhere in the URL,
 * so one URL can match several kinds, and the order in which the caller checks decides which kind
 * wins. The get* extractors take the text after a path marker and cut off any query string, then
 * either URL-decode it twice or parse it as Long. They assume the marker is present: without it,
 * index [1] throws IndexOutOfBoundsException.
 */
package ru.brivavia.domain.deeplinks

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import javax.inject.Inject

class DeeplinkDataSourceImpl @Inject constructor() : DeeplinkDataSource {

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



    // The path segment is URL-decoded twice
    @Throws(UnsupportedEncodingException::class)
    override fun getDude(url: String): String {
        return when {
            // Example: .../People/a%2520b?x=1 yields the segment a%2520b, which the first decode
            // turns into a%20b and the second into a b.
            url.contains("?") -> decodedUrl(decodedUrl(url.split("People/")[1].split("?")[0]))
            else -> decodedUrl(decodedUrl(url.split("People/")[1]))
        }
    }

    override fun getTag(url: String): String {
        // Returns everything after Tags/, including any query string, with no decoding.
        return url.split("Tags/")[1]
    }

    override fun getFile(url: String): String {
        // Returns everything after ?fileId=, including any later & parameters.
        return url.split("?fileId=")[1]
    }

    override fun getForm(url: String): Long {
        return when {
            // Only the text before the first ? is parsed; a non-numeric segment makes toLong throw
            // NumberFormatException.
            url.contains("?") -> url.split("CustomForm/")[1].split("?")[0].toLong()
            else -> url.split("CustomForm/")[1].toLong()
        }
    }

    // The path segment is URL-decoded twice
    @Throws(UnsupportedEncodingException::class)
    override fun getGroup(url: String): String {
        return when {
            url.contains("?") -> decodedUrl(decodedUrl(url.split("Groups/")[1].split("?")[0]))
            else -> decodedUrl(decodedUrl(url.split("Groups/")[1]))
        }
    }

    override fun getNote(url: String): Long {
        return when {
            url.contains("?") -> url.split("Note/")[1].split("?")[0].toLong()
            else -> url.split("Note/")[1].toLong()
        }
    }

    override fun getPost(url: String): Long {
        return when {
            url.contains("?") -> url.split("UserItems/Details/")[1].split("?")[0].toLong()
            else -> url.split("UserItems/Details/")[1].toLong()
        }
    }

    // Returns -1 when the query has no chainId parameter
    override fun getPrivateMessage(url: String): Long {
        // Splits the query after PrivateMessages? into name=value pieces; for example,
        // chainId=42&x=1 gives [chainId=42, x=1].
        val chainIdIndex = url.split("PrivateMessages?")[1].split("&")
        return chainIdIndex.forEach{ part ->
            if (part.contains(PRIVATE_MESSAGES_CHAIN_ID)) {
                // This non-local return leaves getPrivateMessage with the first matching piece's
                // value, so 42 in the example above.
                return part.split("=")[1].toLong()
            }
        }.run { -1L }
    }

    @Throws(UnsupportedEncodingException::class)
    private fun decodedUrl(thing: String): String {
        return URLDecoder.decode(thing, "UTF-8")
    }


    companion object {
        const val NOTE_PART: String = "Note"
        const val DUDE_PART: String = "People"
        const val TAGS_PART: String = "Tags"
        const val FORM_PART: String = "CustomForm"
        const val POST_PART: String = "UserItems"
        const val FILE_PART: String = "Files"
        const val GROUP_PART: String = "Groups"
        const val PRIVATE_MESSAGES: String = "PrivateMessages"
        const val PRIVATE_MESSAGES_CHAIN_ID: String = "chainId"
    }
}
