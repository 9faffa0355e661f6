/*
 * Loads one BigUser by id and hands it to a passive view, keeping the last loaded user in a public
 * field. start shows loading and runs the use case. Results are observed on the UI scheduler, so
 * the user is stored and shown or the error is logged and shown. reload just repeats that flow.
 */
package ru.brivavia.user.more

import io.reactivex.Scheduler
import ru.brivavia.MainApp
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.users.BigUser
import ru.brivavia.domain.users.GetBigUser
import ru.brivavia.utils.rx.UiThread
import timber.log.Timber

class MoreInfoPresenter(
    private val view: MoreInfoPresenter.View,
    val userId: Long,
    private val getBigUser: GetBigUser,
    private val localDataSource: LocalDataSource,
    @UiThread private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {

    var user: BigUser? = null

    override fun start() {
        with(view) {
            showLoading()
            // Adding the request to the inherited subscriptions collection ties its lifetime to
            // the presenter's shared subscription handling.
            subscriptions += getBigUser.execute(GetBigUser.Params(userId))
                .observeOn(uiScheduler)
                .subscribe({ user ->
                    this@MoreInfoPresenter.user = user
                    setUserInfo(user)
                    // Runs after setUserInfo, so the fields are filled first and then hidden when
                    // the app-wide flag is set.
                    if (MainApp.isCherkisovo) {
                        hideCherkizovoFields()
                    }
                }, { e ->
                    Timber.e(e)
                    showError(e.message)
                })
        }
    }

    fun reload() {
        // Each call shows loading again and adds another subscription.
        start()
    }

    interface View {
        fun setUserInfo(user: BigUser)
        fun showLoading()
        fun showError(message: String?)

        fun hideCherkizovoFields()
    }
}
