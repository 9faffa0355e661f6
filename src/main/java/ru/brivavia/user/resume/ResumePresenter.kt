/*
 * Loads a user's full profile and fetches that user's CV as base64, decoding it into a PDF in the
 * app cache and handing the file URI to the view. Each request first calls showLoading, then
 * showContent or showError. Its subscription is added to the inherited subscriptions. download
 * builds the file name from the last profile that getProfile stored in bigUser; if no profile has
 * loaded yet, the name contains "null" for both names.
 */
package ru.brivavia.user.resume

import android.net.Uri
import android.util.Base64

import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import ru.brivavia.MainApp
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.users.BigUser
import ru.brivavia.domain.users.DownloadCV
import ru.brivavia.domain.users.GetBigUser

import timber.log.Timber

class ResumePresenter(
        private val view: View,
        val userId: Long,
        private val localDataSource: LocalDataSource,
        private val getBigUser: GetBigUser,
        private val downloadCV: DownloadCV,
        private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {

    /**
     * Read once from the local data source when the presenter is built. The activity compares it
     * with userId to decide whether to show edit.
     */
    var myUserId: Long = localDataSource.myUserId()

    /**
     * Set on each successful getProfile and read by download for the file name.
     */
    var bigUser: BigUser? = null

    override fun start() {
        getProfile()
    }

    fun download() {
        view.showLoading()

        val subscriptions = this.subscriptions
        val subscription = downloadCV.execute(DownloadCV.Params(this.userId))
                .flatMap { base64 ->
                    Single.fromCallable {
                        // For example, first name "A" and last name "B" give "CV A B.pdf".
                        val attachmentName = "CV ${bigUser?.firstName} ${bigUser?.lastName}.pdf"
                        val cacheDir = MainApp.instance.cacheDir
                        val localFile = File(cacheDir, attachmentName)
                        // If the name resolves outside the cache directory, for example through
                        // "../" in a name, an IOException is thrown and reaches the error
                        // callback.
                        if (!localFile.canonicalPath.startsWith(cacheDir.canonicalPath + File.separator)) {
                            throw IOException("Invalid attachment name")
                        }

                        val decodedBytes = Base64.decode(base64, Base64.DEFAULT)

                        // Passing false overwrites any earlier file with the same name.
                        FileOutputStream(localFile, false).use { fileOutputStream ->
                            fileOutputStream.write(decodedBytes)
                            fileOutputStream.flush()
                        }

                        Uri.fromFile(localFile)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { localUri ->
                            view.showContent()
                            // Content is restored before the file is opened.
                            view.openDownloadedAttachment(localUri)
                        },
                        { err ->
                            Timber.e(err)
                            // The error is logged, then its message, which may be null, is shown.
                            view.showError(err.message)
                        }
                )
        subscriptions += subscription
    }

    fun getProfile() {
        view.showLoading()

        val subscriptions = this.subscriptions
        // This uses the injected uiScheduler, while download uses AndroidSchedulers.mainThread
        // directly.
        val subscription = getBigUser.execute(GetBigUser.Params(userId))
                .observeOn(uiScheduler)
                .doOnSuccess { view.showContent() }
                .subscribe(
                        { user ->
                            bigUser = user
                            // doOnSuccess has already called showContent before the fields are
                            // filled here.
                            view.onMyUserLoaded(user)
                        },
                        { err ->
                            view.showError(err.message)
                        }
                )
        subscriptions += subscription
    }

    /**
     * The callbacks are implemented by ResumeActivity and called only after observeOn, on the UI
     * scheduler.
     */
    interface View {
        fun showLoading()

        fun showContent()

        fun showError(message: String?)

        fun openDownloadedAttachment(uri: Uri)

        fun onMyUserLoaded(user: BigUser)
    }
}
