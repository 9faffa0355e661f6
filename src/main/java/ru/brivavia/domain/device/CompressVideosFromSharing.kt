package ru.brivavia.domain.device

import java.io.File

/**
 * Unlike the other use cases this runs synchronously on the caller's thread and returns the
 * compressed files in input order.
 */
class CompressVideosFromSharing(private val videoDataSource: VideoDataSource) {

    class Params(val list: List<String>)

    fun execute(params: Params): List<File> = videoDataSource.compressFiles(params.list)
}
