/*
 * Forwards a like tap for the holder's bindingAdapterPosition to the delegate callback, letting at
 * most one tap through in each delayMs window.
 */
package ru.brivavia.publications.delegates

import android.view.View
import ru.brivavia.publications.delegates.PublicationDelegate.Holder

class LikeClickListener(
    private val delayMs: Long,
    private val delegate: PublicationDelegate,
    private val holder: Holder
) : View.OnClickListener {
    private var notClicked = true

    override fun onClick(v: View) {
        if (notClicked) {
            notClicked = false
            // Two taps further apart than delayMs both reach onLikeClick.
            delegate.callback.onLikeClick(holder.bindingAdapterPosition)
            v.postDelayed({ notClicked = true }, delayMs)
        }
    }
}
