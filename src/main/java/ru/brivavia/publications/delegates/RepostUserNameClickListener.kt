/*
 * Sends the bound row position to onRepostUserClick on tap, sharing that target with
 * RepostUserClickListener but keeping its own gate.
 */
package ru.brivavia.publications.delegates

import android.view.View
import ru.brivavia.publications.delegates.PublicationDelegate.Holder

class RepostUserNameClickListener(
    private val delayMs: Long,
    private val delegate: PublicationDelegate,
    private val holder: Holder
) : View.OnClickListener {
    private var notClicked = true

    override fun onClick(v: View) {
        if (notClicked) {
            notClicked = false
            // With delayMs = 300, a tap 100 ms after an accepted one is dropped, and the first tap
            // after 300 ms passes.
            delegate.callback.onRepostUserClick(holder.bindingAdapterPosition)
            v.postDelayed({ notClicked = true }, delayMs)
        }
    }
}
