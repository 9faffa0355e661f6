/*
 * Contract for video access: picking, capturing and listing gallery videos need an Activity and
 * return RxJava Singles, while compression returns results directly.
 */
package ru.brivavia.domain.device

import android.app.Activity

import io.reactivex.Single

import java.io.File
import java.io.IOException
import java.net.URISyntaxException

interface VideoDataSource {
    fun pickVideosFromGallery(isMultipleVideoSelection: Boolean, activity: Activity): Single<List<File>>
    fun makeVideoByCamera(activity: Activity): Single<File>
    fun loadVideoFromGallery(activity: Activity): Single<List<String>>
    /**
     * The compression methods declare IOException and URISyntaxException, so Java callers must
     * catch or rethrow both.
     */
    @Throws(IOException::class, URISyntaxException::class)
    fun compressFiles(list: List<String>): List<File>
    @Throws(IOException::class, URISyntaxException::class)
    fun compressFile(path: String): String
}
