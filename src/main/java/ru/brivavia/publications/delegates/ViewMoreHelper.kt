package ru.brivavia.publications.delegates

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import ru.cherkizovo.R
import ru.brivavia.base.extensions.fromHtmlCompat

/**
 * Cuts one text field of a listed post to [MAX_LINES] lines ending in a "more" link. The link opens
 * the whole text in place; a tap elsewhere on the text opens the post. Opened fields stay open,
 * by post id, until [clearStates].
 */
class ViewMoreHelper(
        private val context: Context,
        private val type: ViewMoreBindHelper.Type,
        private val processor: ViewMoreProcessor
) {

    private val expandedIds = HashSet<Long>()

    /**
     * Finds the field's TextView in a holder and keeps its whole text there.
     */
    interface ViewMoreProcessor {
        fun getTextView(holder: PublicationDelegate.Holder, type: ViewMoreBindHelper.Type): TextView
        fun getText(holder: PublicationDelegate.Holder, type: ViewMoreBindHelper.Type): String?
        fun setText(holder: PublicationDelegate.Holder, text: String, type: ViewMoreBindHelper.Type)
        fun getId(holder: PublicationDelegate.Holder): Long
        fun setId(holder: PublicationDelegate.Holder, id: Long)
    }

    fun clearStates() = expandedIds.clear()

    /**
     * Called after the whole [text] (HTML) is set on the field; [onTextClick] opens the post and
     * [onExpanded] runs once the text has been opened.
     */
    fun makeTextViewResizable(holder: PublicationDelegate.Holder, text: String, id: Long,
                              onTextClick: () -> Unit, onExpanded: () -> Unit) {
        processor.setText(holder, text, type)
        processor.setId(holder, id)
        val textView = processor.getTextView(holder, type)
        textView.setOnClickListener {
            // A tapped link leaves a selection; only a tap beside the links opens the post.
            if (textView.selectionStart < 0) onTextClick()
        }
        if (id in expandedIds) return
        // The line count is known after layout; by then the holder may show another text.
        textView.post {
            val layout = textView.layout
            if (layout == null || textView.lineCount <= MAX_LINES || processor.getText(holder, type) != text) {
                return@post
            }
            val more = context.getString(R.string.feed_view_more)
            val end = maxOf(0, layout.getLineEnd(MAX_LINES - 1) - more.length - 2)
            textView.text = SpannableStringBuilder(textView.text.subSequence(0, end))
                    .append("… ")
                    .append(more, object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            expandedIds += id
                            textView.text = text.fromHtmlCompat()
                            onExpanded()
                        }
                    }, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private companion object {
        const val MAX_LINES = 6
    }
}
