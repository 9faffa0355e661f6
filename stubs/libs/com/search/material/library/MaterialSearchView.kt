// Stand-in for the unserved library MaterialSearchView: a search bar (back, field, progress,
// voice and close icons) over a list of suggestions, shown from a menu item; built in code.
package com.search.material.library

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MenuItem
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.SearchView
import androidx.core.widget.doOnTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Closed, it shows nothing and lets touches through; the query is kept between openings. */
class MaterialSearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface SearchViewListener {
        fun onSearchViewShown()
        fun onVoiceClicked()
        fun onSearchViewClosed()
    }

    private val dp = resources.displayMetrics.density
    private val back = icon()
    private val voice = icon()
    private val close = icon()
    private val progress = ProgressBar(context)
    private val field = EditText(context)
    private val suggestions = RecyclerView(context)
    private val panel = LinearLayout(context)
    private var queryListener: SearchView.OnQueryTextListener? = null
    private var searchViewListener: SearchViewListener? = null

    var isSearchOpen = false
        private set

    init {
        field.background = null
        field.isSingleLine = true
        field.imeOptions = EditorInfo.IME_ACTION_SEARCH
        field.doOnTextChanged { text, _, _, _ ->
            updateIcons()
            queryListener?.onQueryTextChange(text.toString())
        }
        field.setOnEditorActionListener { _, _, _ ->
            queryListener?.onQueryTextSubmit(field.text.toString())
            true
        }
        back.setOnClickListener { closeSearch() }
        close.setOnClickListener { field.text = null }
        voice.setOnClickListener { searchViewListener?.onVoiceClicked() }
        val bar = LinearLayout(context)
        bar.gravity = Gravity.CENTER_VERTICAL
        bar.setBackgroundColor(Color.WHITE)
        bar.addView(back)
        bar.addView(field, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(progress, (24 * dp).toInt(), (24 * dp).toInt())
        bar.addView(voice)
        bar.addView(close)
        suggestions.layoutManager = LinearLayoutManager(context)
        suggestions.setBackgroundColor(Color.WHITE)
        panel.orientation = LinearLayout.VERTICAL
        panel.addView(bar, LayoutParams.MATCH_PARENT, (56 * dp).toInt())
        panel.addView(suggestions, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        panel.visibility = GONE
        addView(panel, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        hideProgress()
        updateIcons()
        update()
    }

    private fun icon() = ImageView(context).apply {
        val size = (48 * dp).toInt()
        layoutParams = LinearLayout.LayoutParams(size, size)
        setPadding(size / 4, size / 4, size / 4, size / 4)
    }

    private fun updateIcons() {
        val empty = field.text.isEmpty()
        voice.visibility = if (empty) VISIBLE else GONE
        close.visibility = if (empty) GONE else VISIBLE
    }

    fun setBackIcon(drawable: Drawable?) = back.setImageDrawable(drawable)

    fun setCloseIcon(drawable: Drawable?) = close.setImageDrawable(drawable)

    fun setVoiceIcon(drawable: Drawable?) = voice.setImageDrawable(drawable)

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        suggestions.adapter = adapter
        update()
    }

    fun setOnQueryTextListener(listener: SearchView.OnQueryTextListener?) {
        queryListener = listener
    }

    fun setOnSearchViewListener(listener: SearchViewListener?) {
        searchViewListener = listener
    }

    /** A tap on [item] opens the search. */
    fun setMenuItem(item: MenuItem) {
        item.setOnMenuItemClickListener {
            showSearch()
            true
        }
    }

    private fun showSearch() {
        if (isSearchOpen) return
        isSearchOpen = true
        panel.visibility = VISIBLE
        field.requestFocus()
        context.getSystemService(InputMethodManager::class.java)?.showSoftInput(field, 0)
        searchViewListener?.onSearchViewShown()
    }

    fun closeSearch() {
        if (!isSearchOpen) return
        clearFocus()
        isSearchOpen = false
        panel.visibility = GONE
        searchViewListener?.onSearchViewClosed()
    }

    override fun clearFocus() {
        super.clearFocus()
        context.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(windowToken, 0)
    }

    fun setQuery(query: CharSequence?, submit: Boolean) {
        field.setText(query)
        field.setSelection(field.length())
        if (submit) queryListener?.onQueryTextSubmit(field.text.toString())
    }

    fun showProgress() {
        progress.visibility = VISIBLE
    }

    fun hideProgress() {
        progress.visibility = GONE
    }

    /** Shows the suggestions list only while the adapter has items. */
    fun update() {
        suggestions.visibility = if ((suggestions.adapter?.itemCount ?: 0) > 0) VISIBLE else GONE
    }
}
