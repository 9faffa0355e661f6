/*
 * Pages through a group's documents for a fullscreen image viewer and turns the image files among
 * them into FullscreenData for the view. loadDocs follows loadMoreUrl one page at a time, appends
 * each page to docs and saves the whole list so far. It keeps fetching while a page has no images
 * and more pages remain. Sharing loads the bitmap through ImageLoader, writes it to a file and
 * hands that file to the view, while downloading is passed to DownloadFile. Results are observed
 * on uiScheduler, and errors from paging and downloading go to processError.
 */
package ru.brivavia.fullscreenimage.docs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import io.reactivex.Scheduler

import java.io.File

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.base.utils.BitmapUtils
import ru.brivavia.data.RxSchedulers
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.files.Doc
import ru.brivavia.domain.files.DocumentType
import ru.brivavia.domain.files.DownloadFile
import ru.brivavia.domain.files.GetDocs
import ru.brivavia.domain.group.SaveLoadedDocsInFullscreen
import ru.brivavia.fullscreenimage.FullscreenData
import ru.brivavia.utils.rx.UiThread

import timber.log.Timber

class FullscreenDocsPresenter(
    private val view: View,
    private val getGroupDocs: GetDocs,
    private val downloadFile: DownloadFile,
    private val saveLoadedDocsInFullscreen: SaveLoadedDocsInFullscreen,
    startLoadMoreUrl: String?,
    @UiThread
    private val uiScheduler: Scheduler,
    @UiThread
    private val rxSchedulers: RxSchedulers,
) : SubscriptionsPresenter() {

    interface View {
        fun showError(message: String?)

        fun showLoadingDialog()

        fun dismissLoadingDialog()

        fun showMoreImages(images: List<FullscreenData>, isNoMoreData: Boolean, adapterPosition: Int)

        fun shareImage(file: File)
    }

    /**
     * Stays -1 until a loadDocs call actually fetches. reloadDocs reuses it to repeat the last
     * request for the same position.
     */
    private var currentLoadAdapterPosition = -1
    internal var loadMoreUrl = startLoadMoreUrl
        private set
    /**
     * True from the start when no load-more URL was given, in which case loadDocs never touches
     * the network.
     */
    internal var isNoMoreData = loadMoreUrl == null
        private set

    /**
     * Holds every page loaded so far, and saveLoadedDocs sends this whole list each time, not just
     * the newest page.
     */
    private var docs: ArrayList<Doc> = arrayListOf()

    internal fun hasLoadedDocs() = docs.isNotEmpty()

    override fun start() {
    }

    internal fun reloadDocs() {
        loadDocs(currentLoadAdapterPosition)
    }

    internal fun loadDocs(adapterPosition: Int) {
        if (isNoMoreData) {
            // Replies with an empty list and isNoMoreData true instead of fetching, so the view
            // still gets an answer for this position.
            view.showMoreImages(images = listOf(), isNoMoreData = true, adapterPosition = adapterPosition)
        } else {
            // Recorded before the request so reloadDocs can repeat it for the same position.
            currentLoadAdapterPosition = adapterPosition

            subscriptions.add(
                getGroupDocs.execute(GetDocs.ParamsForLoadMore(loadMoreUrl!!))
                    .observeOn(uiScheduler)
                    .subscribe(
                        { loadedDocs ->
                            loadMoreUrl = loadedDocs.loadMoreUrl
                            // isNoMoreData only ever changes to true, so a null next URL ends
                            // paging for the rest of the presenter's life.
                            if (loadMoreUrl == null) {
                                isNoMoreData = true
                            }

                            docs.addAll(loadedDocs.docs)
                            saveLoadedDocs()

                            val newImages = mutableListOf<FullscreenData>()
                            for (i in loadedDocs.docs.indices) {
                                val doc = loadedDocs.docs[i]
                                // Only FILE docs that have an image become fullscreen entries.
                                // Other docs are still kept in docs and saved.
                                if (doc.documentType == DocumentType.FILE) {
                                    val file = doc.file!!
                                    val loadedImage = file.image
                                    if (loadedImage != null) {
                                        newImages.add(
                                            FullscreenData(
                                                imageUri = loadedImage.urlLarge!!,
                                                beforeLoadThumbUri = loadedImage.urlSmall,
                                                fileId = file.id,
                                                fileName = file.name
                                            )
                                        )
                                    }
                                }
                            }

                            // Example: a page of three non-image docs with a next URL yields no
                            // images, so the next page is fetched for the same adapterPosition.
                            // This repeats until a page contains an image or the last page
                            // arrives.
                            if (newImages.isEmpty() && !isNoMoreData) {
                                loadDocs(adapterPosition)
                            } else {
                                view.showMoreImages(
                                    images = newImages,
                                    isNoMoreData = isNoMoreData,
                                    adapterPosition = adapterPosition
                                )
                            }
                        },
                        ::processError
                    )
            )
        }
    }

    /**
     * Failures here are only logged, never shown to the user.
     */
    private fun saveLoadedDocs() {
        subscriptions.add(
            saveLoadedDocsInFullscreen.execute(SaveLoadedDocsInFullscreen.Params(docs))
                .observeOn(uiScheduler)
                .subscribe({}, { Timber.e(it) })
        )
    }

    internal fun shareImage(context: Context, fullscreenData: FullscreenData) {
        view.showLoadingDialog()
        // A failed load only closes the dialog. A ready bitmap goes to createFileFromBitmap, which
        // closes the dialog itself.
        val target = object : SimpleTarget<Bitmap>() {
            override fun onLoadFailed(errorDrawable: Drawable?) {
                view.dismissLoadingDialog()
            }

            override fun onResourceReady(image: Bitmap, transition: Transition<in Bitmap>?) {
                createFileFromBitmap(context, image)
            }
        }
        ImageLoader.loadWithToken(
            context = context,
            target = target,
            imageUrl = fullscreenData.imageUri
        )
    }

    private fun createFileFromBitmap(context: Context, image: Bitmap) {
        try {
            val imageFile = BitmapUtils.createFileFromBitmap(context, image)
            // A null file skips sharing without any message.
            imageFile?.let { view.shareImage(it) }
        } catch (e: Exception) {
            Timber.e(e)
            view.dismissLoadingDialog()
        }
        // Closes the dialog whether or not a file was shared.
        view.dismissLoadingDialog()
    }

    internal fun downloadImage(sourceUrl: String, filename: String) {
        // Success is ignored; only errors reach the view, through processError.
        val params = DownloadFile.Params(sourceUrl, filename)
        subscriptions.add(
            downloadFile.execute(params)
                .observeOn(uiScheduler)
                .subscribe({}, ::processError)
        )
    }

    /**
     * Shared by paging and downloading: logs the throwable and shows its message, which may be
     * null.
     */
    private fun processError(error: Throwable) {
        Timber.e(error)
        view.showError(error.message)
    }
}
