package ru.brivavia.base

import android.os.Handler
import android.os.Looper
import androidx.appcompat.widget.SearchView

/**
 * Hands a SearchView's query to [listener]: at once on submit, and [delayMs] after the last
 * change while typing.
 */
class BaseSearchListener(
    private val listener: SearchEventListener,
    private val delayMs: Long = 200L
) : SearchView.OnQueryTextListener {

    interface SearchEventListener {
        fun doSearch(query: String, isSubmit: Boolean)
    }

    private val handler = Handler(Looper.getMainLooper())

    override fun onQueryTextSubmit(query: String): Boolean {
        handler.removeCallbacksAndMessages(null)
        listener.doSearch(query, true)
        return true
    }

    override fun onQueryTextChange(newText: String): Boolean {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ listener.doSearch(newText, false) }, delayMs)
        return true
    }
}
