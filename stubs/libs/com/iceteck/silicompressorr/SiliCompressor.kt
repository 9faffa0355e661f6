// Stand-in for the unserved library SiliCompressor: no video compression can be had here, so the
// video is copied as it is into the destination dir.
package com.iceteck.silicompressorr

import android.content.Context
import java.io.File

class SiliCompressor private constructor() {

    /** Writes the video at [videoFilePath] into [destinationDir] and returns the new file's path. */
    fun compressVideo(videoFilePath: String, destinationDir: String): String {
        val source = File(videoFilePath)
        val target = File(destinationDir, source.name)
        if (source.canonicalPath != target.canonicalPath) source.copyTo(target, overwrite = true)
        return target.absolutePath
    }

    companion object {
        @Suppress("UNUSED_PARAMETER")
        @JvmStatic
        fun with(context: Context) = SiliCompressor()
    }
}
