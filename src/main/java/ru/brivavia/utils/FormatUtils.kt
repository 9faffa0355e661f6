/*
 * Text helpers for TextViews: one routes link taps to a callback, the other turns HTML into
 * spanned text with compact paragraphs.
 */
package ru.brivavia.utils

import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import ru.brivavia.publications.delegates.LargeLinkMovementMethod

/**
 * Must run after the text is set, because it rewrites the spans of the current text. With a null
 * callback the links do nothing, since the original URLSpans are removed.
 */
fun TextView.handleUrlClicks(onClicked: ((String) -> Unit)? = null) {
    val text = SpannableStringBuilder.valueOf(text)

    val urls: Array<URLSpan> = text.getSpans(0, text.length, URLSpan::class.java)
    for (span: URLSpan in urls) {
        val clickable = object: ClickableSpan() {
            override fun onClick(widget: View) {
                onClicked?.invoke(span.url)
            }
        }
        // Each new span covers exactly the range of the URLSpan it replaces.
        text.setSpan(clickable, text.getSpanStart(span), text.getSpanEnd(span), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        text.removeSpan(span)
    }
    this.text = text
    setMovementMethod(LargeLinkMovementMethod.getInstance());
}

fun String.fromHtml(): Spanned? {
    // An empty string returns null rather than an empty Spanned.
    if (TextUtils.isEmpty(this)) return null
    var html = this

    with(html) {
        // Dropping opening tags and tabs and turning closing tags into single breaks avoids the
        // paragraph spacing Html adds: "<p>a</p><p>b</p>" becomes "a<br/>b<br/>".
        val openParagraphs = "(<p>|\t)".toRegex()
        html = openParagraphs.replace(html, "")
        html = html.replace("</p>", "<br/>")
    }

    return Html.fromHtml(html)
}
