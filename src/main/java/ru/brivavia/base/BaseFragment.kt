package ru.brivavia.base

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle

/**
 * The parent of the app's fragments; their activity is a [BaseActivity].
 */
open class BaseFragment : Fragment() {

    private val pendingActions = ArrayList<() -> Unit>()

    val act: BaseActivity get() = requireActivity() as BaseActivity

    /**
     * Runs [action] now if the fragment is resumed, otherwise when it next resumes.
     */
    fun runAction(action: () -> Unit) {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) action() else pendingActions += action
    }

    override fun onResume() {
        super.onResume()
        val actions = pendingActions.toList()
        pendingActions.clear()
        actions.forEach { it() }
    }
}
