/*
 * Passes the holder's adapterPosition to onGroupClick, and ignores taps that arrive before the
 * delayed reset reopens the gate.
 */
package ru.brivavia.publications.delegates

import android.view.View
import ru.brivavia.publications.delegates.PublicationDelegate.Holder

class GroupClickListener(
    private val delayMs: Long,
    private val delegate: PublicationDelegate,
    private val holder: Holder
) : View.OnClickListener {
    private var notClicked = true

    override fun onClick(v: View) {
        if (notClicked) {
            notClicked = false
            delegate.callback.onGroupClick(holder.adapterPosition)
            // The reset runs on the view's message queue, the same thread as onClick, so
            // notClicked needs no locking.
            v.postDelayed({ notClicked = true }, delayMs)
        }
    }
}
