/*
 * Supplies device videos the same way the photo side does, reusing EmptyMediaActivity to launch
 * the camera or gallery and the shared PhotoPickerManager to deliver the picked files, so photo
 * and video picks compete for the same callback slot. Gallery listing reads video paths from
 * MediaStore and drops empty files. Compression writes each video into a compressed folder under
 * the app's private files directory.
 */
package ru.brivavia.data.device.video

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import com.iceteck.silicompressorr.SiliCompressor
import dagger.hilt.android.qualifiers.ApplicationContext
import io.reactivex.Single
import java.io.File
import java.io.IOException
import java.net.URISyntaxException
import java.util.Collections
import javax.inject.Inject
import ru.cherkizovo.R
import ru.brivavia.data.device.photo.EmptyMediaActivity
import ru.brivavia.data.device.photo.PhotoPickerManager
import ru.brivavia.data.device.photo.errors.NeverAskedAgainPermissionException
import ru.brivavia.domain.device.VideoDataSource
import timber.log.Timber

class VideoRepository @Inject constructor(@ApplicationContext val context: Context): VideoDataSource {
    override fun makeVideoByCamera(activity: Activity): Single<File> {
        // Keeps only the first recorded file; an empty result list makes it[0] throw inside map,
        // failing the Single.
        return getVideos(EmptyMediaActivity.makeVideoByCamera(context), activity)
            .map { it[0] }
    }

    override fun pickVideosFromGallery(isMultipleVideoSelection: Boolean, activity: Activity): Single<List<File>> {
        return getVideos(EmptyMediaActivity.makeVideoFromGallery(context, isMultipleVideoSelection), activity)
    }

    private fun getVideos(intent: Intent, activity: Activity): Single<List<File>> {
        // Registration with the manager and the activity launch happen at call time, before anyone
        // subscribes to the returned Single.
        PhotoPickerManager.subscribe()

        activity.startActivity(intent)

        return Single.create<List<File>>{ emitter ->
            val callback = object : PhotoPickerManager.Callback {
                override fun onContentPicked(files: List<File>) {
                    emitter.onSuccess(files)
                }

                override fun onError(t: Throwable) {
                    Timber.e(t)
                    emitter.onError(t!!)
                }

                override fun onCancel() {

                }
            }

            emitter.setCancellable { callback.onCancel() }
            // Setting this property replaces any callback installed earlier, whether by a photo
            // request or a video request.
            PhotoPickerManager.callback = callback
        }
    }

    @SuppressLint("InlinedApi")
    override fun loadVideoFromGallery(activity: Activity): Single<List<String>> = Single.fromCallable {
        try {
            val listImagesPath = getVideosPath(context)
            removeBrokenVideos(listImagesPath)
            listImagesPath
        } catch (exception: SecurityException) {
            // A denied MediaStore query surfaces as NeverAskedAgainPermissionException with the
            // gallery-denied text, the same error the photo side uses.
            throw NeverAskedAgainPermissionException(context.getString(R.string.permissions_gallery_denied))
        }
    }

    private fun getVideosPath(activity: Context): MutableList<String> {
        val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val listImagesPath = mutableListOf<String>()

        val projection = arrayOf(MediaStore.Video.Media.DATA)
        val cursor = activity.contentResolver.query(uri, projection, null, null, null)

        cursor?.use {
            val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)
            while (cursor.moveToNext()) {
                val absolutePathOfImage: String = cursor.getString(columnIndex)
                if (!listImagesPath.contains(absolutePathOfImage)) {
                    // Duplicates are skipped and each new path goes to the front, so the list ends
                    // in reverse cursor order; a null cursor gives an empty list instead.
                    listImagesPath.add(0, absolutePathOfImage)
                }
            }
            return listImagesPath
        }

        return Collections.emptyList()
    }

    @Throws(IOException::class, URISyntaxException::class)
    override fun compressFile(path: String): String {
        val file = File(path)
        val dir = File(context.filesDir, "compressed")
        // mkdirs creates the compressed folder and any missing parents, and does nothing when the
        // folder already exists.
        dir.mkdirs()
        val toFile = File(dir, file.name)

        if(!toFile.exists()) {
            Timber.i("PATH: ${toFile.absolutePath}")
            toFile.createNewFile()
        }

        // The compressor writes into the compressed folder, and callers get the path it returns
        // rather than toFile's path.
        return SiliCompressor.with(context.applicationContext).compressVideo(path, dir.absolutePath)
    }

    @Throws(IOException::class, URISyntaxException::class)
    override fun compressFiles(list: List<String>): List<File> = list.map { File(compressFile(it)) }

    // Drops paths whose files are empty or missing
    private fun removeBrokenVideos(listImagesPath: MutableList<String>) {
        // Iterating downward means removeAt never shifts an entry that has not yet been examined.
        for (index in listImagesPath.size - 1 downTo 0) {
            val file = File(listImagesPath[index])
            if (file.length() == 0L) {
                listImagesPath.removeAt(index)
            }
        }
    }
}
