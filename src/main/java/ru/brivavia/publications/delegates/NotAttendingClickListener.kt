/*
 * Reports a NOT_ATTENDING choice for this row through onEventChangeType, the same call the
 * ATTENDING and MAYBE listeners make with their own values.
 */
package ru.brivavia.publications.delegates

import android.view.View
import ru.brivavia.domain.publications.Post
import ru.brivavia.publications.delegates.PublicationDelegate.Holder

class NotAttendingClickListener(
    private val delayMs: Long,
    private val delegate: PublicationDelegate,
    private val holder: Holder
) : View.OnClickListener {
    private var notClicked = true

    override fun onClick(v: View) {
        if (notClicked) {
            notClicked = false
            // Only one tap per delayMs reaches the callback, so rapid taps cannot send several
            // changes in a row.
            delegate.callback.onEventChangeType(
                holder.bindingAdapterPosition,
                Post.EventAttendanceType.NOT_ATTENDING
            )
            v.postDelayed({ notClicked = true }, delayMs)
        }
    }

}
