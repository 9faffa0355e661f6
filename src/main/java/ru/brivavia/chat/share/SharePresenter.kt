package ru.brivavia.chat.share

import android.os.Parcelable

import io.reactivex.Completable
import io.reactivex.Scheduler

import ru.brivavia.base.SubscriptionsPresenter

/**
 * Keeps what another app shared (text, one or several images or videos) while the user picks the
 * chats to send it to.
 */
class SharePresenter(
    private val view: View,
    private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {

    private var text: String? = null
    private var image: Parcelable? = null
    private var video: Parcelable? = null
    private var images: ArrayList<Parcelable>? = null
    private var videos: ArrayList<Parcelable>? = null

    val textPlainContent get() = text
    val imageContent get() = image
    val videoContent get() = video
    val multipleImageContent get() = images
    val multipleVideoContent get() = videos

    /**
     * Opens the chat selection once the content has been taken from the intent.
     */
    override fun start() {
        subscriptions += Completable.complete()
            .observeOn(uiScheduler)
            .subscribe { view.openSelection() }
    }

    fun setTextPlainContent(content: String?) {
        text = content
    }

    fun setImageContent(content: Parcelable) {
        image = content
    }

    fun setVideoContent(content: Parcelable) {
        video = content
    }

    fun setMultipleImageContent(content: ArrayList<Parcelable>) {
        images = content
    }

    fun setMultipleVideoContent(content: ArrayList<Parcelable>) {
        videos = content
    }

    interface View {
        fun openSelection()
    }
}
