/*
 * After one tap, further taps are ignored for delayMs, so a quick burst of taps opens the post
 * through the activity only once.
 */
package ru.brivavia.publications.announcements

import android.view.View

class OpenPostClickListener(
        private val delayMs: Long,
        private val activity: AnnouncementViewActivity
) : View.OnClickListener {
    private var notClicked: Boolean = true

    override fun onClick(v: View) {
        if (notClicked) {
            notClicked = false

            activity.openPost()
            v.postDelayed({ notClicked = true }, delayMs)
        }
    }
}
