/*
 * Lists the files in the app logs directory on an io thread and hands the result to the view on
 * the main thread. Each file becomes an Attachment with its path, name, guessed mime type and
 * size, and any failure is only logged.
 */
package ru.brivavia.debug.logs

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import ru.brivavia.MainApp
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.publications.Attachment
import ru.brivavia.utils.FileHandlingUtils
import timber.log.Timber

/**
 * See [DebugActivity].
 */
class DebugPresenter(val view: View) : SubscriptionsPresenter() {
    interface View {
        fun setLastFiles(files: ArrayList<Attachment>)
    }

    override fun start() {
        scanFiles()
    }

    private fun scanFiles() {
        subscriptions += Single.fromCallable { scanLogFiles() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ view.setLastFiles(ArrayList(it)) }, { Timber.e(it) })
    }

    private fun scanLogFiles(): List<Attachment> {
        // takeLast(10) keeps the last ten files in listFiles order, which File does not sort, so
        // these are not necessarily the newest.
        return MainApp.logsDir.listFiles().map {
            val path = it.path
            val mime = FileHandlingUtils.getMimeTypeFromLocal(path)
            val name = it.name
            val size = it.length()
            Timber.i("Path: $path, name: $name, mime: $mime")

            Attachment(path, name, mime, path, size, null, null, null, null)
        }.takeLast(10)
    }
}
