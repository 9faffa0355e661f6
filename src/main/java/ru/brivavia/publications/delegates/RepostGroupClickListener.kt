/*
 * Passes the holder's adapterPosition to onRepostGroupClick, letting one tap through per delayMs.
 */
package ru.brivavia.publications.delegates

import android.view.View
import ru.brivavia.publications.delegates.PublicationDelegate.Holder

class RepostGroupClickListener(
    private val delayMs: Long,
    private val delegate: PublicationDelegate,
    private val holder: Holder
) : View.OnClickListener {
    private var notClicked = true

    override fun onClick(v: View) {
        if (notClicked) {
            notClicked = false
            delegate.callback.onRepostGroupClick(holder.adapterPosition)
            // The gate is reset by a posted runnable, not by a timestamp, so it reopens only when
            // the main loop runs it.
            v.postDelayed({ notClicked = true }, delayMs)
        }
    }
}
