/*
 * Reports a tap on the reposted user for the bound row to onRepostUserClick, and blocks repeat
 * taps for delayMs.
 */
package ru.brivavia.publications.delegates

import android.view.View
import ru.brivavia.publications.delegates.PublicationDelegate.Holder

class RepostUserClickListener(
    private val delayMs: Long,
    private val delegate: PublicationDelegate,
    private val holder: Holder
) : View.OnClickListener {
    private var notClicked = true

    override fun onClick(v: View) {
        if (notClicked) {
            notClicked = false
            // RepostUserNameClickListener makes the same call, so both listeners lead to the same
            // handler.
            delegate.callback.onRepostUserClick(holder.bindingAdapterPosition)
            v.postDelayed({ notClicked = true }, delayMs)
        }
    }
}
