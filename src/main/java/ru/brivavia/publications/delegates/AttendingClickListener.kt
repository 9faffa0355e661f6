/*
 * Reports an ATTENDING choice for this row through the delegate's callback, accepting one tap and
 * then ignoring taps until delayMs has passed.
 */
package ru.brivavia.publications.delegates

import android.view.View
import ru.brivavia.domain.publications.Post
import ru.brivavia.publications.delegates.PublicationDelegate.Holder

class AttendingClickListener(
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
                Post.EventAttendanceType.ATTENDING
            )
            // With delayMs = 500, a second tap 200 ms later is dropped and a tap at 600 ms goes
            // through.
            v.postDelayed({ notClicked = true }, delayMs)
        }
    }

}
