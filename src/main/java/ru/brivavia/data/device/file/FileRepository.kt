/*
 * Opens the picker activity for file content and turns its one result into an RxJava Single, with
 * PhotoPickerManager in between. pickFileFromSystem builds the intent. getFiles then arms the
 * manager and starts the activity. The Single gets whatever the manager passes to the callback it
 * installs.
 */
package ru.brivavia.data.device.file

import android.app.Activity
import android.content.Context
import android.content.Intent
import dagger.hilt.android.qualifiers.ApplicationContext
import io.reactivex.Single
import java.io.File
import javax.inject.Inject
import ru.brivavia.data.device.photo.EmptyMediaActivity
import ru.brivavia.data.device.photo.PhotoPickerManager
import ru.brivavia.domain.device.FileDataSource
import timber.log.Timber

class FileRepository @Inject constructor(@ApplicationContext val context: Context) : FileDataSource {

    override fun pickFileFromSystem(isMultipleSelection: Boolean, activity: Activity): Single<List<File>> {
        val intent = EmptyMediaActivity.makeFileFromGallery(context, isMultipleSelection)
        return getFiles(intent, activity)
    }

    override fun pickFileFromUri(list: List<String>): Single<List<File>> {
        // Each string is used as a File path as given, with no URI parsing; an empty list gives an
        // empty list.
        return Single.fromCallable { list.map { encodedUri -> File(encodedUri) } }
    }

    private fun getFiles(intent: Intent, activity: Activity): Single<List<File>> {
        // The subject must exist before the activity can push a result into it, so this runs
        // before startActivity.
        PhotoPickerManager.subscribe()
        activity.startActivity(intent)
        return Single.create<List<File>> { emitter ->
            val callback = object : PhotoPickerManager.Callback {
                override fun onCancel() {}

                override fun onContentPicked(files: List<File>) {
                    emitter.onSuccess(files)
                }

                override fun onError(t: Throwable) {
                    Timber.e(t)
                    emitter.onError(t)
                }
            }
            emitter.setCancellable { callback.onCancel() }
            PhotoPickerManager.callback = callback
        }
    }
}
