/*
 * Widens the touch target of links in a TextView. On press or release the touch point becomes a
 * character offset, and spans within DimensionUtils.getDp(8f) characters on either side of it are
 * searched. A press selects the chosen span's text and a release fires its onClick, and both
 * consume the event. With no clickable span nearby, any selection is cleared and the event goes to
 * LinkMovementMethod.
 */
package ru.brivavia.publications.delegates

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.method.MovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView
import ru.brivavia.base.extensions.DimensionUtils
import timber.log.Timber

class LargeLinkMovementMethod : LinkMovementMethod() {

    override fun onTouchEvent(
            widget: TextView?,
            buffer: Spannable?,
            event: MotionEvent?
    ): Boolean {

        Timber.i("This event happened!")
        val action = event!!.action

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            var x = event.x.toInt()
            var y = event.y.toInt()

            // Removing the padding and adding the scroll puts the point in layout coordinates, so
            // x 120 with left padding 16 and no scroll gives 104.
            x -= widget!!.totalPaddingLeft
            y -= widget.totalPaddingTop

            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            var links = buffer!!.getSpans(off - DimensionUtils.getDp(8f), off + DimensionUtils.getDp(8f), ClickableSpan::class.java)

            // Prefer a URLSpan right under the touch, then a nearby one, then any nearby clickable span
            val linksList = buffer.getSpans(off - DimensionUtils.getDp(8f), off + DimensionUtils.getDp(8f), URLSpan::class.java)
            val actualLinksList = buffer.getSpans(off, off, URLSpan::class.java)

            Timber.i("Here are links: ${actualLinksList.size}")

            if (links.isNotEmpty()) {

                val link = if (actualLinksList.isNotEmpty()) {
                    actualLinksList[0]
                } else if (linksList.isNotEmpty()) {
                    // Takes the middle one of the nearby URL spans, in the order getSpans returns
                    // them.
                    linksList[linksList.size / 2]
                } else {
                    // Falls back to the last nearby clickable span of any kind.
                    links.takeLast(1)[0]
                }

                if (action == MotionEvent.ACTION_DOWN) {
                    widget.context.applicationInfo.targetSdkVersion.let {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link),
                                buffer.getSpanEnd(link))
                    }
                } else if (action == MotionEvent.ACTION_UP) {
                    link.onClick(widget)
                }

                return true
            } else {
                // Clears a selection left by an earlier press when nothing clickable is near.
                Selection.removeSelection(buffer)
            }
        }

        return super.onTouchEvent(widget, buffer, event)
    }

    companion object {

        private var sInstance: LargeLinkMovementMethod? = null

        /**
         * Creates the instance on the first call and returns that same instance afterwards.
         */
        fun getInstance(): MovementMethod? {
                if (sInstance == null)
                    sInstance = LargeLinkMovementMethod()

                return sInstance
            }
    }
}
