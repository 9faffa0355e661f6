/*
 * Resolves MIME types, names and sizes for file paths and opens finished downloads in another app.
 * The download-id overload reads status, local URI and media type from DownloadManager and passes
 * them to the URI overload. That overload turns file URIs into FileProvider content URIs before
 * firing an ACTION_VIEW intent.
 */
package ru.brivavia.utils

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import org.jetbrains.anko.toast
import ru.cherkizovo.R
import java.io.File
import java.util.Locale

object FileHandlingUtils {

    /**
     * Returns null when the URL has no recognized extension or the extension has no known type.
     */
    fun getMimeType(url: String): String? {
        var type: String? = null
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (extension != null)
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        return type
    }

    fun getMimeTypeFromLocal(path: String): String {
        // Lowercasing makes "PDF" match the same as "pdf"; an unknown extension yields the string
        // "unknown" rather than null.
        val extension = MimeTypeMap.getFileExtensionFromUrl(path).lowercase(Locale.ROOT)
        return when (extension) {
            null -> "*/*"
            else -> MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                ?: "unknown"
        }
    }

    fun getName(path: String): String {
        return File(path).name
    }

    fun getSize(url: String): Long {
        // File.length returns 0 for a missing file, so 0 does not prove the file is empty.
        return File(url).length()
    }

    fun openDownloadedAttachment(context: Context, downloadId: Long) {
        val downloadManager = context.getSystemService(
            Context.DOWNLOAD_SERVICE
        ) as DownloadManager
        val query = DownloadManager.Query()
        query.setFilterById(downloadId)
        val cursor = downloadManager.query(query)
        // Only the first row is read, since filtering by one id matches at most one download; with
        // no match nothing is opened.
        if (cursor.moveToFirst()) {
            val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            val filePath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
            val mimeType =
                cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE))
            // Downloads that are pending, paused or failed, and rows without a local URI, are
            // ignored without notice.
            if (status == DownloadManager.STATUS_SUCCESSFUL && filePath != null) {
                val uri = Uri.parse(filePath)
                openDownloadedAttachment(context, uri, mimeType)
            }
        }
        // The cursor is closed whether or not a file was opened.
        cursor.close()
    }

    fun openDownloadedAttachment(context: Context, attachmentUri: Uri, attachmentMimeType: String) {
        var uri = attachmentUri
        if ("file" == attachmentUri.scheme) {
            val file = File(attachmentUri.path)
            uri = FileProvider.getUriForFile(
                context,
                context.packageName + ".provider",
                file
            )
        }
        val openAttachmentIntent = Intent(Intent.ACTION_VIEW)
        openAttachmentIntent.setDataAndType(uri, attachmentMimeType)
        // These grants let the receiving app read and write the content URI while its activity
        // runs.
        openAttachmentIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        openAttachmentIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        try {
            context.startActivity(openAttachmentIntent)
        } catch (e: ActivityNotFoundException) {
            context.toast(context.getString(R.string.publication_unable_to_open_file))
        }
    }

}
