/*
 * After one tap on the like counter, further taps are ignored for delayMs, so a quick burst of
 * taps sends one like change to the presenter.
 */
package ru.brivavia.publications.announcements

import android.view.View

class ChangeLikeStateClickListener(
        private val delayMs: Long,
        private val activity: AnnouncementViewActivity
) : View.OnClickListener {
    private var notClicked: Boolean = true

    override fun onClick(v: View) {
        if (notClicked) {
            notClicked = false

            activity.presenter.changePostLikeState()
            v.postDelayed({ notClicked = true }, delayMs)
        }
    }
}
