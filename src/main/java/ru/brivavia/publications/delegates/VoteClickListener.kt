/*
 * Reports a vote tap for the bound row to onVoteButtonClick, accepting one tap per delayMs.
 */
package ru.brivavia.publications.delegates

import android.view.View
import ru.brivavia.publications.delegates.PublicationDelegate.Holder

class VoteClickListener(
    private val delayMs: Long,
    private val delegate: PublicationDelegate,
    private val holder: Holder
) : View.OnClickListener {
    private var notClicked = true

    override fun onClick(v: View) {
        if (notClicked) {
            notClicked = false
            // The gate lives in this listener, which holds a single holder, so a tap within
            // delayMs is dropped even if the holder has been rebound to another row.
            delegate.callback.onVoteButtonClick(holder.bindingAdapterPosition)
            v.postDelayed({ notClicked = true }, delayMs)
        }
    }
}
