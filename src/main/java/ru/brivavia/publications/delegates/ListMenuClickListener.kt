/*
 * Hands the menu icon view and the row position to the optional listCallback on tap, then blocks
 * taps for delayMs.
 */
package ru.brivavia.publications.delegates

import android.view.View
import ru.brivavia.publications.delegates.PublicationDelegate.Holder

class ListMenuClickListener(
    private val delayMs: Long,
    private val delegate: PublicationDelegate,
    private val holder: Holder
) : View.OnClickListener {
    private var notClicked = true

    override fun onClick(v: View) {
        if (notClicked) {
            notClicked = false
            // When listCallback is null nothing is called, but the gate still closes and reopens
            // after delayMs.
            delegate.listCallback?.onItemMenuClick(holder.ivMenu, holder.bindingAdapterPosition)
            v.postDelayed({ notClicked = true }, delayMs)
        }
    }
}
