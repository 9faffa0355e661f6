/*
 * Forwards the bound row position to onUserClick on tap, and blocks repeat taps until delayMs
 * passes.
 */
package ru.brivavia.publications.delegates

import android.view.View
import ru.brivavia.publications.delegates.PublicationDelegate.Holder

class UserClickListener(
    private val delayMs: Long,
    private val delegate: PublicationDelegate,
    private val holder: Holder
) : View.OnClickListener {
    private var notClicked = true

    override fun onClick(v: View) {
        if (notClicked) {
            notClicked = false
            // bindingAdapterPosition is read at tap time and can be RecyclerView.NO_POSITION (-1);
            // it is passed on as is.
            delegate.callback.onUserClick(holder.bindingAdapterPosition)
            v.postDelayed({ notClicked = true }, delayMs)
        }
    }
}
