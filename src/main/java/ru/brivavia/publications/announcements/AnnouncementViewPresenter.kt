/*
 * Steps through stories grouped into lists, tracking a group index and a position inside that
 * group. start shows tabs for the current group and calls iterate, which puts the story at the
 * current position on screen along with its like state. onNext and onPrevious move the position
 * and mark the story being left as read. They then stay in the group, jump to the first story of
 * the neighbouring group, or end the session through finish, which hands the ids recorded as read
 * to the view. Like toggles update the view at once and are reverted if the request fails.
 */
package ru.brivavia.publications.announcements

import io.reactivex.android.schedulers.AndroidSchedulers
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.announcements.ReadAnnouncement
import ru.brivavia.domain.network.response.announcements.Announcement
import ru.brivavia.domain.publications.ChangePostLike
import timber.log.Timber

class AnnouncementViewPresenter(
        val view: View,
        private val readAnnouncement: ReadAnnouncement,
        private val changePostLike: ChangePostLike,
        private val announcements: List<List<Announcement>>,
        private var index: Int) : SubscriptionsPresenter() {

    interface View {
        fun addTabs(length: Int, start: Int)
        fun resetAnnouncement(announcement: Announcement, index: Int)
        fun finished(stories: ArrayList<Long>)
        fun setLiked(isLiked: Boolean)
    }

    var insideIndex: Int = 0
    var announcement: Announcement? = null

    private val viewedStories = arrayListOf<Long>()

    override fun start() {
        view.addTabs(announcements[index].size, insideIndex)
        iterate()
    }

    private fun iterate() {
        // A negative position moves to the last story of the previous group, or to the first story
        // when already in group 0.
        if (insideIndex < 0) {
            if (index > 0) {
                index--
                insideIndex = announcements[index].size - 1
            } else {
                insideIndex = 0
            }
        }

        announcement = announcements[index][insideIndex]
        view.resetAnnouncement(announcement!!, insideIndex)
        view.setLiked(announcement!!.alreadyLiked)
    }

    fun changePostLikeState() {
        announcement!!.let { announcement ->
            val alreadyLiked = announcement.alreadyLiked
            // The view changes before the request is sent, and the error handler restores the
            // earlier value if the request fails.
            changeViewPostLikeState(!alreadyLiked)

            subscriptions += changePostLike.execute(ChangePostLike.Params(alreadyLiked, announcement.id))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({}, { changeViewPostLikeState(alreadyLiked) })
        }
    }

    private fun changeViewPostLikeState(isLiked: Boolean) {
        announcement?.alreadyLiked = isLiked
        view.setLiked(isLiked)
    }

    private fun readAnnouncement() {
        if (announcement?.isViewed == true) return
        // The local copy keeps the id that was sent, even if this.announcement changes before the
        // request completes. The request is kept out of subscriptions, so stepping on or closing
        // the screen doesn't cancel the mark of a story already seen.
        val announcement = announcement!!

        readAnnouncement.execute(ReadAnnouncement.Params(announcement.id))
                .subscribe({
                    // Only ids whose read request succeeded are collected for finished.
                    viewedStories.add(announcement.id)
                    Timber.i("I have read ${this.announcement!!.id}")
                }, { Timber.e(it) })
    }

    private fun displayNext() {
        index++
        insideIndex = 0
        start()
    }

    private fun displayPrevious() {
        index--
        insideIndex = 0
        start()
    }

    fun finish() {
        subscriptions.dispose()
        view.finished(viewedStories)
    }

    fun onNext() {
        // Example: with group sizes [3, 2], at group 0 position 2, the increment gives 3, which is
        // past the end, so group 1 opens at position 0.
        insideIndex++
        if (insideIndex >= announcements[index].size) {
            readAnnouncement()
            if (index < announcements.size - 1) displayNext() else finish()
        } else {
            // Pending like requests are dropped here because their error handler reverts whatever
            // story is current, and it would otherwise act on the next story.
            subscriptions.clear()
            readAnnouncement()
            iterate()
        }
    }

    fun onPrevious() {
        if (--insideIndex < 0) {
            readAnnouncement()
            if (index == 0) {
                finish()
            } else {
                displayPrevious()
            }
        } else if (insideIndex >= announcements[index].size) {
            readAnnouncement()
            finish()
        } else {
            subscriptions.clear()
            readAnnouncement()
            iterate()
        }
    }

    fun onDisposed() {
        subscriptions.dispose()
    }
}
