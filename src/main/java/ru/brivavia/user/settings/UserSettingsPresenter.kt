/*
 * Logs the user out on request, showing a loading state meanwhile and restoring content when the
 * call ends either way.
 */
package ru.brivavia.user.settings

import io.reactivex.Scheduler

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.auth.Logout
import ru.brivavia.utils.rx.UiThread

class UserSettingsPresenter(
    private val view: View,
    private val logout: Logout,
    @UiThread private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {

    /**
     * Does nothing; work starts only when logout is called.
     */
    override fun start() {
    }

    fun logout() {
        view.showLoading()

        val subscriptions = this.subscriptions
        subscriptions.plusAssign(logout.execute(null)
            .observeOn(uiScheduler)
            .doAfterTerminate { view.showContent() }
            .subscribe({
                view.onLoggedOut()
            }, {
            }))
    }

    interface View {
        fun showLoading()

        fun showContent()

        fun onLoggedOut()
    }
}
