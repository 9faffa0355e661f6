/*
 * Decides which of four states the messenger tab shows, and refreshes that state whenever the
 * unread messenger count changes. refresh chains three lookups: first the messenger package, which
 * also sets isWorksapp; then whether that app is installed; then either the saved pushes or the
 * users who installed it. The result is packed into State and turned into a single View call on
 * the UI scheduler. Every subscription goes into the shared subscriptions of
 * SubscriptionsPresenter.
 */
package ru.brivavia.main.messenger

import io.reactivex.Scheduler
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.messenger.CheckIsMessengerInstalled
import ru.brivavia.domain.messenger.GetMessengerPackage
import ru.brivavia.domain.messenger.GetSavedMessengerPushes
import ru.brivavia.domain.messenger.GetUsersInstalledMessenger
import ru.brivavia.domain.messenger.ObserveUnreadMessengerNotificationsCount
import ru.brivavia.domain.users.User
import ru.brivavia.utils.rx.UiThread
import timber.log.Timber

/**
 * The tab of the external messenger app: the count of its new messages once it is installed,
 * otherwise which colleagues already use it.
 */
class MessengerPresenter(
    private val view: View,
    private val checkIsMessengerInstalled: CheckIsMessengerInstalled,
    private val getMessengerPackage: GetMessengerPackage,
    private val getUsersInstalledMessenger: GetUsersInstalledMessenger,
    private val getSavedMessengerPushes: GetSavedMessengerPushes,
    private val observeUnreadMessengerNotificationsCount: ObserveUnreadMessengerNotificationsCount,
    @UiThread private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {

    /**
     * The package decides which variant of the texts and the logo is shown.
     */
    private var isWorksapp = false

    override fun start() {
        view.showProgress(false)
        refresh()
        // A push of the messenger changes the count, and the screen is shown again.
        subscriptions += observeUnreadMessengerNotificationsCount.execute(null)
            .skip(1)
            .observeOn(uiScheduler)
            .subscribe({ refresh() }, { Timber.e(it) })
    }

    fun refresh() {
        subscriptions += getMessengerPackage.execute(null)
            .flatMap {
                // Set as a side effect inside the chain, before the install check runs, so every
                // branch below reads the value for the current package. It is true when "worksapp"
                // appears anywhere in the package name.
                isWorksapp = it.contains(WORKSAPP)
                checkIsMessengerInstalled.execute(null)
            }
            .flatMap { installed ->
                if (installed) {
                    // Installed: users stays null and the count comes from the saved pushes.
                    getSavedMessengerPushes.execute(null).map { State(it.count, null) }
                } else {
                    // Not installed: the count is 0, and the user list decides between the two
                    // remaining states.
                    getUsersInstalledMessenger.execute(null).map { State(0, it) }
                }
            }
            .observeOn(uiScheduler)
            .subscribe({ state ->
                view.hideProgress()
                view.setPicture(isWorksapp)
                // The null checks come first, so the smart cast lets state.users.isEmpty() run
                // only on a non-null list. For example, installed with 3 pushes gives
                // switchToHasMessages(3). Installed with 0 pushes shows the installed state. Not
                // installed with an empty list shows nobody installed.
                when {
                    state.users == null && state.messagesCount > 0 -> view.switchToHasMessages(state.messagesCount)
                    state.users == null -> view.switchToMessengerIsInstalled(isWorksapp)
                    state.users.isEmpty() -> view.switchToNobodyInstalled(isWorksapp)
                    else -> {
                        view.setMessengerUsers(state.users)
                        view.switchToSomeoneInstalled(isWorksapp)
                    }
                }
            }, {
                Timber.e(it)
                // A throwable without a message gives showError an empty text.
                view.showError(it.message.orEmpty())
            })
    }

    /**
     * Looks the package up again instead of keeping it from refresh, and hands it to
     * view.installMessenger on the UI scheduler.
     */
    fun installMessenger() {
        subscriptions += getMessengerPackage.execute(null)
            .observeOn(uiScheduler)
            .subscribe({ view.installMessenger(it) }, { Timber.e(it) })
    }

    /**
     * [users] is null when the messenger is installed: then only [messagesCount] matters.
     */
    private class State(val messagesCount: Int, val users: List<User>?)

    interface View {
        fun setMessengerUsers(users: List<User>)
        fun setPicture(isWorksapp: Boolean)
        fun switchToMessengerIsInstalled(isWorksapp: Boolean)
        fun switchToNobodyInstalled(isWorksapp: Boolean)
        fun switchToSomeoneInstalled(isWorksapp: Boolean)
        fun switchToHasMessages(messagesCount: Int)
        fun installMessenger(packageName: String)
        fun showProgress(animate: Boolean)
        fun hideProgress()
        fun showError(message: String)
    }

    private companion object {
        const val WORKSAPP = "worksapp"
    }
}
