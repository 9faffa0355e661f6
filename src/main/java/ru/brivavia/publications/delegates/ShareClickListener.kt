/*
 * Hands the holder's share icon and bindingAdapterPosition to the delegate callback, letting at
 * most one tap through per delayMs.
 */
package ru.brivavia.publications.delegates

import android.view.View
import ru.brivavia.publications.delegates.PublicationDelegate.Holder

class ShareClickListener(
    private val delayMs: Long,
    private val delegate: PublicationDelegate,
    private val holder: Holder
) : View.OnClickListener {
    private var notClicked = true

    override fun onClick(v: View) {
        if (notClicked) {
            notClicked = false
            // The callback is called directly here, while ListShareClickListener goes through the
            // nullable listCallback.
            delegate.callback.onItemShareClick(holder.ivShare, holder.bindingAdapterPosition)
            v.postDelayed({ notClicked = true }, delayMs)
        }
    }
}
