/*
 * Forwards the typed login text and the row position to the delegate's callback on tap, then
 * clears the field and ignores further taps for delayMs.
 */
package ru.brivavia.publications.delegates

import android.view.View
import ru.brivavia.publications.delegates.PublicationDelegate.Holder

class AddVariantClickListener(
    private val delayMs: Long,
    private val delegate: PublicationDelegate,
    private val holder: Holder
) : View.OnClickListener {
    private var notClicked = true

    override fun onClick(v: View) {
        if (notClicked) {
            notClicked = false
            delegate.callback.onAddNewVariant(
                holder.etLogin.text.toString(), holder.bindingAdapterPosition
            )
            // The field is cleared only after its text has been read above, and an empty field is
            // still forwarded as "".
            holder.etLogin.setText("")
            v.postDelayed({ notClicked = true }, delayMs)
        }
    }
}
