/*
 * Forwards a tap on the repost button for the holder's bindingAdapterPosition to onRepostClick,
 * with taps debounced by delayMs.
 */
package ru.brivavia.publications.delegates

import android.view.View
import ru.brivavia.publications.delegates.PublicationDelegate.Holder

class RepostButtonClickListener(
    private val delayMs: Long,
    private val delegate: PublicationDelegate,
    private val holder: Holder
) : View.OnClickListener {
    private var notClicked = true

    override fun onClick(v: View) {
        if (notClicked) {
            notClicked = false
            // RepostClickListener makes this same call, so both listeners lead to the same
            // callback method.
            delegate.callback.onRepostClick(holder.bindingAdapterPosition)
            v.postDelayed({ notClicked = true }, delayMs)
        }
    }
}
