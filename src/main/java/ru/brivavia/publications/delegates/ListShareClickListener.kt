/*
 * Passes the share icon and the row position to the optional listCallback, accepting one tap per
 * delayMs.
 */
package ru.brivavia.publications.delegates

import android.view.View
import ru.brivavia.publications.delegates.PublicationDelegate.Holder

class ListShareClickListener(
    private val delayMs: Long,
    private val delegate: PublicationDelegate,
    private val holder: Holder
) : View.OnClickListener {
    private var notClicked = true

    override fun onClick(v: View) {
        if (notClicked) {
            notClicked = false
            // The icon view is taken from the holder rather than from v, the view that was tapped.
            delegate.listCallback?.onItemShareClick(holder.ivShare, holder.bindingAdapterPosition)
            v.postDelayed({ notClicked = true }, delayMs)
        }
    }
}
