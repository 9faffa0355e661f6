/*
 * Sends a click on a repost's announcement image to the delegate callback with the holder's
 * position read at click time, then re-enables itself after delayMs through a runnable posted on
 * the clicked view.
 */
package ru.brivavia.publications.delegates

import android.view.View

// Ignores further clicks until delayMs has passed after a handled click.
class PublicationDelegateRepostAnnouncementImageListener(
        private val delayMs: Long,
        private val delegate: PublicationDelegate,
        private val holder: PublicationDelegate.Holder
) : View.OnClickListener {
    private var notClicked: Boolean = true

    override fun onClick(view: View) {
        if (this.notClicked) {
            this.notClicked = false
            // With notClicked already false, a second tap within delayMs, for example 500 ms,
            // never reaches this call.
            delegate.callback.onRepostAnnouncementImageClick(holder.bindingAdapterPosition)
            view.postDelayed({ this.notClicked = true }, delayMs)
        }
    }
}
