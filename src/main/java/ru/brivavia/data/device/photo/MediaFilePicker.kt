package ru.brivavia.data.device.photo

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import java.io.File
import java.util.UUID

/**
 * Starts the camera or the system content picker for [activity] and hands the result back as
 * local files. contentType is 1 for photos, 2 for videos and 3 for any file. Picked content is
 * copied into the picker's directory, so the files stay readable after the picker has closed.
 */
class MediaFilePicker(
    private val activity: Activity,
    private val listener: OnFilePickerListener,
    private val contentType: Int,
    private val isMultipleSelection: Boolean,
    savedState: Bundle?
) {

    interface OnFilePickerListener {
        fun onFilesPicked(files: List<File>)
    }

    private var isPrivateDir = false

    /**
     * The file the camera writes into. It is kept in the saved state, because the activity may be
     * recreated while the camera is open.
     */
    private var cameraFile: File? = savedState?.getString(KEY_CAMERA_FILE)?.let { File(it) }

    /**
     * True keeps the files in the app's internal storage, false in its external files directory.
     */
    fun setPrivateDir(isPrivateDir: Boolean) {
        this.isPrivateDir = isPrivateDir
    }

    fun saveState(): Bundle = Bundle().apply { putString(KEY_CAMERA_FILE, cameraFile?.absolutePath) }

    fun requestCameraIntent() {
        val isVideo = contentType == CONTENT_VIDEO
        val file = File(getDir(), System.currentTimeMillis().toString() + if (isVideo) ".mp4" else ".jpg")
        cameraFile = file
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".provider", file)
        val intent = Intent(if (isVideo) MediaStore.ACTION_VIDEO_CAPTURE else MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivityForResult(intent, REQUEST_CAMERA)
    }

    fun requestGalleryIntent() {
        val type = when (contentType) {
            CONTENT_PHOTO -> "image/*"
            CONTENT_VIDEO -> "video/*"
            else -> "*/*"
        }
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType(type)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultipleSelection)
        activity.startActivityForResult(intent, REQUEST_GALLERY)
    }

    /**
     * Only successful results of this picker's own requests reach the listener. Copying runs on
     * the calling thread.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_CAMERA -> cameraFile?.let { listener.onFilesPicked(listOf(it)) }
            REQUEST_GALLERY -> {
                val clipData = data?.clipData
                val uris = if (clipData != null) {
                    (0 until clipData.itemCount).map { clipData.getItemAt(it).uri }
                } else {
                    listOfNotNull(data?.data)
                }
                listener.onFilesPicked(uris.map { copyToFile(it) })
            }
        }
    }

    private fun copyToFile(uri: Uri): File {
        // Each copy keeps the picked file's own name in a folder of its own, so equal names never overwrite.
        val file = File(File(getDir(), UUID.randomUUID().toString()).apply { mkdirs() }, getName(uri))
        activity.contentResolver.openInputStream(uri)!!.use { input ->
            file.outputStream().use { input.copyTo(it) }
        }
        return file
    }

    private fun getName(uri: Uri): String =
        (activity.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
            ?: uri.lastPathSegment)
            ?.substringAfterLast('/')
            ?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
            ?: "file"

    private fun getDir(): File {
        val root = if (isPrivateDir) activity.filesDir else activity.getExternalFilesDir(null) ?: activity.filesDir
        return File(root, DIR_NAME).apply { mkdirs() }
    }

    private companion object {
        const val CONTENT_PHOTO = 1
        const val CONTENT_VIDEO = 2
        const val REQUEST_CAMERA = 7001
        const val REQUEST_GALLERY = 7002
        const val KEY_CAMERA_FILE = "KEY_CAMERA_FILE"
        const val DIR_NAME = "media"
    }
}
