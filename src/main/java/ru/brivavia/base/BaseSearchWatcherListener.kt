/*
 * Debounces a text field. Each change cancels the pending call and schedules a new one on the main
 * thread, so typing "abc" quickly produces one doSearch("abc") after delayMs.
 */
package ru.brivavia.base

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

/**
 * Hands a text field's text to [listener] [delayMs] after the last change.
 */
class BaseSearchWatcherListener(
    private val listener: SearchEventListener,
    private val delayMs: Long
) : TextWatcher {

    interface SearchEventListener {
        fun doSearch(query: String)
    }

    private val handler = Handler(Looper.getMainLooper())

    override fun afterTextChanged(s: Editable) {
        val query = s.toString()
        // Clears every pending message on this private handler, which only ever holds this
        // watcher's searches.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ listener.doSearch(query) }, delayMs)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
