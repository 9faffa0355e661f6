package ru.brivavia.base.states

import android.view.View
import android.view.ViewGroup

/**
 * Shows one view at a time out of the main view and the state views registered by tag, fading
 * between them. A state view that has no parent yet is put into the main view's parent, right
 * after the main view and with the same layout params, so it takes the main view's place; that
 * parent should therefore place its children by their params alone (FrameLayout,
 * CoordinatorLayout, LinearLayout), and the main view must not be a fragment's root view.
 */
class ViewCrossFadeAnimator(mainView: View) {

    private val views = LinkedHashMap<String, View>()
    private var currentTag = MAIN

    init {
        views[MAIN] = mainView
    }

    fun addState(tag: String, view: View) {
        if (view.parent == null) {
            val mainView = views.getValue(MAIN)
            val parent = mainView.parent as ViewGroup
            parent.addView(view, parent.indexOfChild(mainView) + 1, mainView.layoutParams)
        }
        view.visibility = if (tag == currentTag) View.VISIBLE else View.GONE
        views[tag] = view
    }

    /**
     * A tag that was never added is ignored.
     */
    fun switchTo(tag: String, animate: Boolean) {
        val target = views[tag] ?: return
        currentTag = tag
        for (view in views.values) {
            if (view !== target) hide(view, animate)
        }
        show(target, animate)
    }

    private fun show(view: View, animate: Boolean) {
        view.animate().cancel()
        if (animate && view.visibility != View.VISIBLE) {
            view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate().alpha(1f).setDuration(DURATION_MS).start()
        } else {
            view.alpha = 1f
            view.visibility = View.VISIBLE
        }
    }

    private fun hide(view: View, animate: Boolean) {
        view.animate().cancel()
        if (animate && view.visibility == View.VISIBLE) {
            view.animate().alpha(0f).setDuration(DURATION_MS).withEndAction {
                view.visibility = View.GONE
                view.alpha = 1f
            }.start()
        } else {
            view.visibility = View.GONE
        }
    }

    companion object {
        const val MAIN = "main"
        private const val DURATION_MS = 200L
    }
}
