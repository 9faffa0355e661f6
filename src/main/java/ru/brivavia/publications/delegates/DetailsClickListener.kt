/*
 * Sends the holder's adapterPosition to the callback's onDetailsClick on a tap, and blocks repeat
 * taps for delayMs.
 */
package ru.brivavia.publications.delegates

import android.view.View
import ru.brivavia.publications.delegates.PublicationDelegate.Holder

class DetailsClickListener(
    private val delayMs: Long,
    private val delegate: PublicationDelegate,
    private val holder: Holder
) : View.OnClickListener {
    private var notClicked = true

    override fun onClick(v: View) {
        if (notClicked) {
            notClicked = false
            // The position is read at tap time, so it reflects the row the holder is bound to at
            // that moment.
            delegate.callback.onDetailsClick(holder.adapterPosition)
            v.postDelayed({ notClicked = true }, delayMs)
        }
    }

}
