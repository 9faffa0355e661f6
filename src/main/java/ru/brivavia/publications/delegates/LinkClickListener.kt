package ru.brivavia.publications.delegates

import android.view.View
import ru.brivavia.publications.delegates.PublicationDelegate.Holder

class LinkClickListener(
    private val delayMs: Long,
    private val delegate: PublicationDelegate,
    private val holder: Holder
) : View.OnClickListener {
    private var notClicked = true

    override fun onClick(v: View) {
        if (notClicked) {
            notClicked = false
            // isRepost is read at tap time together with the position, so both reflect the
            // holder's current binding.
            delegate.callback.onLinkClick(holder.adapterPosition, holder.isRepost)
            v.postDelayed({ notClicked = true }, delayMs)
        }
    }
}
