/*
 * Reports a MAYBE attendance choice for this row to the delegate callback, with the same
 * one-tap-per-delayMs gate as the ATTENDING and NOT_ATTENDING listeners.
 */
package ru.brivavia.publications.delegates

import android.view.View
import ru.brivavia.domain.publications.Post
import ru.brivavia.publications.delegates.PublicationDelegate.Holder

class MaybeClickListener(
    private val delayMs: Long,
    private val delegate: PublicationDelegate,
    private val holder: Holder
) : View.OnClickListener {
    private var notClicked = true

    override fun onClick(v: View) {
        if (notClicked) {
            notClicked = false
            delegate.callback.onEventChangeType(
                holder.bindingAdapterPosition,
                Post.EventAttendanceType.MAYBE
            )
            // Taps on v are ignored until this posted reset runs, and with delayMs = 0 it still
            // waits for the next pass of the message loop.
            v.postDelayed({ notClicked = true }, delayMs)
        }
    }

}
