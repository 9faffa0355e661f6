/*
 * Reports a tap on a list post's row position to the optional listCallback, with repeat taps
 * blocked for delayMs.
 */
package ru.brivavia.publications.delegates

import android.view.View
import ru.brivavia.publications.delegates.PublicationDelegate.Holder

class ListPostClickListener(
    private val delayMs: Long,
    private val delegate: PublicationDelegate,
    private val holder: Holder
) : View.OnClickListener {
    private var notClicked = true

    override fun onClick(v: View) {
        if (notClicked) {
            notClicked = false
            // A null listCallback skips the call, but the tap still closes the gate until the
            // reset runs.
            delegate.listCallback?.onPostClick(holder.bindingAdapterPosition)
            v.postDelayed({ notClicked = true }, delayMs)
        }
    }
}
