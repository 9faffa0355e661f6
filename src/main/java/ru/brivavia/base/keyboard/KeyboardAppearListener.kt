package ru.brivavia.base.keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.View

/**
 * Tells a [KeyboardListener] when the soft keyboard of an activity opens or closes, judged by how
 * much of the window it covers.
 */
object KeyboardAppearListener {

    interface KeyboardListener {
        fun onKeyboardShown() {}
        fun onKeyboardHidden() {}
    }

    fun trackFor(activity: Activity, listener: KeyboardListener) {
        val root = activity.findViewById<View>(android.R.id.content)!!
        var shown = false
        root.viewTreeObserver.addOnGlobalLayoutListener {
            val isShown = keyboardHeight(root) > 0
            if (isShown != shown) {
                shown = isShown
                if (isShown) listener.onKeyboardShown() else listener.onKeyboardHidden()
            }
        }
    }

    /**
     * The height the keyboard covers at the bottom of [view]'s window, or 0 if what is covered is
     * too small to be a keyboard.
     */
    internal fun keyboardHeight(view: View): Int {
        val visible = Rect()
        view.getWindowVisibleDisplayFrame(visible)
        val height = view.rootView.height
        val covered = height - visible.bottom
        return if (covered > height / 4) covered else 0
    }
}
