package ru.brivavia.publications.delegates

import android.view.View
import ru.brivavia.publications.delegates.PublicationDelegate.Holder

class BadgeClickListener(
    private val delayMs: Long,
    private val delegate: PublicationDelegate,
    private val holder: Holder
) : View.OnClickListener {
    private var notClicked = true

    override fun onClick(v: View) {
        if (notClicked) {
            notClicked = false
            // isRepost is passed alongside the position, and both are read only once the tap
            // passes the gate.
            delegate.callback.onBadgeClick(holder.adapterPosition, holder.isRepost)
            v.postDelayed({ notClicked = true }, delayMs)
        }
    }
}
