package ru.brivavia.base.utils

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

object BitmapUtils {
    /**
     * Writes [bitmap] as a PNG into the cache directory, for sharing; null if it could not be
     * encoded.
     */
    fun createFileFromBitmap(context: Context, bitmap: Bitmap): File? {
        val file = File(context.cacheDir, "image_${System.currentTimeMillis()}.png")
        val written = FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return if (written) file else null
    }
}
