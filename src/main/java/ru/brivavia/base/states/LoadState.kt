package ru.brivavia.base.states

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import ru.cherkizovo.R

/**
 * A screen that switches between its main view and load, error, empty and search views. The
 * implementor calls [initCrossFadeAnimator] once its views exist and then adds the state views,
 * usually with [addLoadAndErrorViews]; the error view's button calls [reloadAction].
 */
interface LoadState {

    val mainView: View
    var viewCrossFadeAnimator: ViewCrossFadeAnimator
    var tvErrorMessage: TextView

    fun reloadAction()

    fun initCrossFadeAnimator() {
        viewCrossFadeAnimator = ViewCrossFadeAnimator(mainView)
    }

    fun switchTo(tag: String, animate: Boolean = false) = viewCrossFadeAnimator.switchTo(tag, animate)

    fun switchToMain(animate: Boolean = false) = switchTo(ViewCrossFadeAnimator.MAIN, animate)

    fun switchToLoad(animate: Boolean = false) = switchTo(LOAD, animate)

    fun switchToError(animate: Boolean = false) = switchTo(ERROR, animate)

    fun switchToEmpty(animate: Boolean = false) = switchTo(EMPTY, animate)

    fun switchToSearch(animate: Boolean = false) = switchTo(SEARCH, animate)

    companion object {
        const val LOAD = "load"
        const val ERROR = "error"
        const val EMPTY = "empty"
        const val SEARCH = "search"
    }
}

/**
 * Adds the default load, error, empty (showing [emptyText]) and search views.
 */
fun LoadState.addLoadAndErrorViews(context: Context, @StringRes emptyText: Int = R.string.data_loading_empty) {
    viewCrossFadeAnimator.addState(LoadState.LOAD, createDefaultLoadView(context))
    viewCrossFadeAnimator.addState(LoadState.ERROR, createDefaultErrorView(context))
    viewCrossFadeAnimator.addState(LoadState.EMPTY, createMessageView(context, emptyText))
    viewCrossFadeAnimator.addState(LoadState.SEARCH, createMessageView(context, R.string.data_loading_search))
}

fun LoadState.createDefaultLoadView(context: Context): View =
    LayoutInflater.from(context).inflate(R.layout.view_state_load, null)

/**
 * Also makes the new view's message the [LoadState.tvErrorMessage].
 */
fun LoadState.createDefaultErrorView(context: Context, @StringRes buttonText: Int = R.string.data_loading_retry): View {
    val view = LayoutInflater.from(context).inflate(R.layout.view_state_error, null)
    tvErrorMessage = view.findViewById(R.id.tvErrorMessage)!!
    view.findViewById<Button>(R.id.btnRetry)!!.apply {
        setText(buttonText)
        setOnClickListener { reloadAction() }
    }
    return view
}

private fun createMessageView(context: Context, @StringRes text: Int): View =
    (LayoutInflater.from(context).inflate(R.layout.view_state_message, null) as TextView).apply { setText(text) }
