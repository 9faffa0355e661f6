/*
 * Sends the holder's menu icon and bindingAdapterPosition to the delegate's callback on tap, and
 * ignores repeat taps for delayMs.
 */
package ru.brivavia.publications.delegates

import android.view.View
import ru.brivavia.publications.delegates.PublicationDelegate.Holder

class MenuClickListener(
    private val delayMs: Long,
    private val delegate: PublicationDelegate,
    private val holder: Holder
) : View.OnClickListener {
    private var notClicked = true

    override fun onClick(v: View) {
        if (notClicked) {
            notClicked = false
            // The callback is called directly here, while ListMenuClickListener goes through the
            // nullable listCallback.
            delegate.callback.onItemMenuClick(holder.ivMenu, holder.bindingAdapterPosition)
            v.postDelayed({ notClicked = true }, delayMs)
        }
    }
}
