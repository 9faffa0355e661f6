package ru.brivavia.base.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File

object UriUtils {
    /**
     * A file path for [uri]: its own for a file Uri, the media store's for a content Uri that has
     * one, or else a copy made in the cache directory. Null if the content cannot be read.
     */
    fun getPath(context: Context, uri: Uri): String? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        val resolver = context.contentResolver
        var name: String? = null
        resolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                cursor.getColumnIndex(MediaStore.MediaColumns.DATA).takeIf { it >= 0 }?.let { index ->
                    cursor.getString(index)?.takeIf { File(it).canRead() }?.let { return it }
                }
                cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME).takeIf { it >= 0 }?.let { name = cursor.getString(it) }
            }
        }
        val input = resolver.openInputStream(uri) ?: return null
        val file = File(context.cacheDir, File(name ?: uri.lastPathSegment ?: "shared_${System.currentTimeMillis()}").name)
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file.path
    }
}
