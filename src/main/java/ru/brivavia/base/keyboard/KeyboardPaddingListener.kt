package ru.brivavia.base.keyboard

import android.app.Activity
import android.view.View
import android.view.ViewTreeObserver

/**
 * Keeps [view]'s bottom padding equal to the height of the activity's soft keyboard, so the
 * keyboard never covers its content.
 */
class KeyboardPaddingListener(activity: Activity, private val view: View) : ViewTreeObserver.OnGlobalLayoutListener {

    private val root = activity.window.decorView

    init {
        root.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val padding = KeyboardAppearListener.keyboardHeight(root)
        if (view.paddingBottom != padding) {
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, padding)
        }
    }
}
