/*
 * Sends a click on a publication to the delegate callback's add-to-calendar handler with the
 * holder's position read at click time, then re-arms itself after delayMs through a runnable
 * posted on the clicked view.
 */
package ru.brivavia.publications.delegates

import android.view.View

// Ignores further clicks until delayMs has passed after a handled click.
class PublicationDelegateAddToCalendarListener(
        private val delayMs: Long,
        private val delegate: PublicationDelegate,
        private val holder: PublicationDelegate.Holder
) : View.OnClickListener {
    private var notClicked: Boolean = true
    override fun onClick(view: View) {
        if (this.notClicked) {
            this.notClicked = false
            // bindingAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
            // removed, and that value is passed on as is.
            delegate.callback.onAddEventToCalendarClick(holder.bindingAdapterPosition)
            view.postDelayed({this.notClicked = true }, delayMs)
        }
    }

}
