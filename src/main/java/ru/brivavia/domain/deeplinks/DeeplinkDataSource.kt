/*
 * Declares the deeplink contract. The is*Url predicates classify a URL by kind, and the matching
 * get* methods pull out its id or name, so callers check the kind first and extract afterwards.
 */
package ru.brivavia.domain.deeplinks

import java.io.UnsupportedEncodingException

interface DeeplinkDataSource {

    fun isPrivateMessageUrl(url: String): Boolean

    fun isNoteUrl(url: String): Boolean

    fun isDudeUrl(url: String): Boolean

    fun isGroupUrl(url: String): Boolean

    fun isFilesUrl(url: String): Boolean

    fun isPostUrl(url: String): Boolean

    fun isFormUrl(url: String): Boolean

    fun isTagsUrl(url: String): Boolean

    /**
     * getDude and getGroup declare UnsupportedEncodingException, so Java callers must handle it.
     */
    @Throws(UnsupportedEncodingException::class)
    fun getDude(url: String): String

    fun getTag(url: String): String

    fun getFile(url: String): String

    fun getForm(url: String): Long

    @Throws(UnsupportedEncodingException::class)
    fun getGroup(url: String): String

    fun getNote(url: String): Long

    fun getPost(url: String): Long

    fun getPrivateMessage(url: String): Long

}
