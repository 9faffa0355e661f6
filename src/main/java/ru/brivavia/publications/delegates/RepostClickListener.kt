/*
 * Calls onRepostClick with the bound row position on tap, then ignores taps until delayMs has
 * passed.
 */
package ru.brivavia.publications.delegates

import android.view.View
import ru.brivavia.publications.delegates.PublicationDelegate.Holder

class RepostClickListener(
    private val delayMs: Long,
    private val delegate: PublicationDelegate,
    private val holder: Holder
) : View.OnClickListener {
    private var notClicked = true

    override fun onClick(v: View) {
        if (notClicked) {
            notClicked = false
            // Each listener instance has its own gate, so this listener and
            // RepostButtonClickListener debounce independently.
            delegate.callback.onRepostClick(holder.bindingAdapterPosition)
            v.postDelayed({ notClicked = true }, delayMs)
        }
    }
}
