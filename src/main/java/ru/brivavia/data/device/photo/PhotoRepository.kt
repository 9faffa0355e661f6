/*
 * Provides device photos in two ways: camera capture and gallery picking launch an intermediary
 * activity and wait for the shared PhotoPickerManager to report the result. Gallery listing reads
 * image paths from MediaStore and drops empty files. In getPhotos the order is fixed: register
 * with the manager, start the activity, then complete the returned Single from the callback it
 * installs.
 */
package ru.brivavia.data.device.photo

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import dagger.hilt.android.qualifiers.ApplicationContext
import io.reactivex.Single
import java.io.File
import java.util.Collections
import javax.inject.Inject
import ru.cherkizovo.R
import ru.brivavia.data.device.photo.errors.NeverAskedAgainPermissionException
import ru.brivavia.domain.device.PhotoDataSource
import timber.log.Timber

class PhotoRepository @Inject constructor(@ApplicationContext val context: Context): PhotoDataSource {
    override fun makePhotoByCamera(activity: Activity): Single<File> {
        // Camera capture yields one file, so only the first entry is kept; an empty list makes
        // it[0] throw, and map turns that into an error of the Single.
        return getPhotos(EmptyMediaActivity.makePhotoByCamera(context), activity)
            .map { it[0] }
    }

    override fun pickPhotosFromGallery(activity: Activity, isMultiplePhotoSelection: Boolean): Single<List<File>> {
        return getPhotos(EmptyMediaActivity.makePhotoFromGallery(context, isMultiplePhotoSelection), activity)
    }

    override fun handlePhotoUri(array: List<String>): Single<List<File>> = Single.fromCallable {
        // Copied into an ArrayList because removeBrokenImages removes items in place and the
        // incoming List may be read-only.
        val titlePhotoList: ArrayList<String> = ArrayList(array)

        removeBrokenImages(titlePhotoList)
        titlePhotoList.map { File(it) }
    }

    private fun getPhotos(intent: Intent, activity: Activity): Single<List<File>> {
        PhotoPickerManager.subscribe()

        activity?.startActivity(intent)

        // The callback is installed only when this Single is subscribed, and assigning it replaces
        // whatever callback the manager held, so only the latest subscriber receives results.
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
            PhotoPickerManager.callback = callback
        }
    }

    @SuppressLint("InlinedApi")
    override fun loadPhotoFromGallery(): Single<List<String>> = Single.fromCallable {
        try {
            val listImagesPath = getImagesPath(context!!)
            removeBrokenImages(listImagesPath)
            listImagesPath
        } catch (exception: SecurityException) {
            // A SecurityException from the MediaStore query is rethrown as a permission error
            // carrying the localized gallery-denied message.
            throw NeverAskedAgainPermissionException(context!!.getString(R.string.permissions_gallery_denied))
        }
    }

    private fun getImagesPath(context: Context): MutableList<String> {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val listImagesPath = mutableListOf<String>()

        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = context.contentResolver.query(uri, projection, null, null, null)

        cursor?.use {
            val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            while (cursor.moveToNext()) {
                val absolutePathOfImage: String = cursor.getString(columnIndex)
                // Skips paths already listed; inserting at index 0 reverses cursor order, e.g.
                // rows a, b, a give [a], then [b, a], and the second a is skipped.
                if (!listImagesPath.contains(absolutePathOfImage)) {
                    listImagesPath.add(0, absolutePathOfImage)
                }
            }

            return listImagesPath
        }

        // A null cursor yields an empty list, on which removeBrokenImages has nothing to remove.
        return Collections.emptyList()
    }

    // Drops paths whose files are empty or missing
    private fun removeBrokenImages(listImagesPath: MutableList<String>) {
        // Walking from the end keeps removeAt from shifting indices that are still to be checked.
        for (index in listImagesPath.size - 1 downTo 0) {
            val file = File(listImagesPath[index])
            if (file.length() == 0L) {
                listImagesPath.removeAt(index)
            }
        }
    }
}
