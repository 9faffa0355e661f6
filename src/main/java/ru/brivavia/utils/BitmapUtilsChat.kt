package ru.brivavia.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import io.reactivex.Single
import java.io.File
import java.io.FileOutputStream

/**
 * Prepares pictures picked for a chat for upload.
 */
object BitmapUtilsChat {

    private const val MAX_SIDE = 1280
    private const val JPEG_QUALITY = 85

    /**
     * A JPEG copy of [file] in the cache directory, scaled down to at most [MAX_SIDE] px a side.
     */
    fun compressImage(context: Context, file: File): Single<File> = Single.fromCallable {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        var sampleSize = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_SIDE) sampleSize *= 2
        val bitmap = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
            ?: throw IllegalArgumentException("Not an image: ${file.path}")
        val scale = MAX_SIDE.toFloat() / maxOf(bitmap.width, bitmap.height)
        val scaled = if (scale < 1f) {
            Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
        } else bitmap
        write(context, scaled)
    }

    /**
     * [file] turned upright as the EXIF orientation of the picture at [originalPath] says; the
     * orientation is lost when a picture is re-encoded, so it is read from the original.
     */
    fun fixOrientation(context: Context, file: File, originalPath: String): Single<File> = Single.fromCallable {
        val degrees = when (ExifInterface(originalPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return@fromCallable file
        }
        val bitmap = BitmapFactory.decodeFile(file.path)
        val matrix = Matrix().apply { postRotate(degrees) }
        write(context, Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true))
    }

    private fun write(context: Context, bitmap: Bitmap): File {
        val result = File.createTempFile("chat_image", ".jpg", context.cacheDir)
        FileOutputStream(result).use { bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
        return result
    }
}
