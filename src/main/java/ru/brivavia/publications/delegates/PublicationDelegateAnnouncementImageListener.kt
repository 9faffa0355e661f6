/*
 * Sends a click on an announcement image to the delegate callback with the holder's position read
 * at click time, and blocks repeat clicks until a runnable posted on the view with a delay of
 * delayMs clears the flag.
 */
package ru.brivavia.publications.delegates

import android.view.View

// Ignores further clicks until delayMs has passed after a handled click.
class PublicationDelegateAnnouncementImageListener(
        private val delayMs: Long,
        private val delegate: PublicationDelegate,
        private val holder: PublicationDelegate.Holder
) : View.OnClickListener {
    private var notClicked: Boolean = true

    override fun onClick(view: View) {
        if (this.notClicked) {
            this.notClicked = false
            // The position is read now rather than at bind, so a recycled holder reports its
            // current row, or NO_POSITION (-1) during removal.
            delegate.callback.onAnnouncementImageClick(holder.bindingAdapterPosition)
            view.postDelayed({ this.notClicked = true }, delayMs)
        }
    }
}
