package ru.brivavia.base

import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import ru.cherkizovo.R

/**
 * The parent of the app's activities. A layout's `@id/toolbar` becomes the action bar, with an Up
 * button that acts as Back.
 */
open class BaseActivity : AppCompatActivity() {

    private var onBackPressedListener: OnBackPressedListener? = null
    private val pendingActions = ArrayList<() -> Unit>()

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        (findViewById<View>(R.id.toolbar) as? Toolbar)?.let {
            setSupportActionBar(it)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Back goes to [listener] instead of the activity until it is replaced or cleared with null.
     */
    fun setOnBackPressedListener(listener: OnBackPressedListener?) {
        onBackPressedListener = listener
    }

    /**
     * The activity's own Back handling, bypassing the listener.
     */
    fun makeBackPressed() {
        super.onBackPressed()
    }

    override fun onBackPressed() {
        onBackPressedListener?.onBackPressed() ?: super.onBackPressed()
    }

    /**
     * Runs [action] now if the activity is resumed, otherwise when it next resumes, so dialogs and
     * fragment transactions never run while it is stopped.
     */
    fun runAction(action: () -> Unit) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) action() else pendingActions += action
    }

    override fun onPostResume() {
        super.onPostResume()
        val actions = pendingActions.toList()
        pendingActions.clear()
        actions.forEach { it() }
    }
}
