/*
 * Loads the data behind the "more" screen and passes results to its View. start fires four
 * independent loads: the user's profile, the stored user id, the app link for the "marathon"
 * alias, and the usage agreement. Results are either kept in the public fields or pushed to the
 * View. Failures are only logged.
 */
package ru.brivavia.main.more

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.app.GetAppByAliasUseCase
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.users.GetMyUser
import ru.brivavia.domain.users.GetUsageAgreement
import ru.brivavia.domain.users.User
import ru.brivavia.utils.rx.UiThread
import timber.log.Timber

class MorePresenter(
    val view: View,
    private val getMyUser: GetMyUser,
    private val getAppByAliasLink: GetAppByAliasUseCase,
    private val localDataSource: LocalDataSource,
    private val getUsageAgreement: GetUsageAgreement,
    @UiThread private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {

    /**
     * Null until the usage-agreement request succeeds.
     */
    var agreementUrl: String? = null
    /**
     * code and url are filled together, only when the marathon app lookup emits a non-null app.
     */
    var code: String? = null
    var url: String? = null
    /**
     * Stays 0 until start reads it from the local store.
     */
    var selfUserId = 0L

    interface View {
        fun onMyUserLoaded(user: User)
        fun showError(message: String?)
        fun hideProgress()
        fun showProgress()
        fun showApp(text: String)
    }

    override fun start() {
        getMyProfile()
        // The profile request is asynchronous, so this reads whatever id the store holds at this
        // moment, not one saved by that request.
        selfUserId = localDataSource.myUserId()
        getAppLink()
        getAgreements()
    }

    private fun getAgreements() {
        // Only stores the URL and makes no View call, so nothing is shown for it.
        subscriptions += getUsageAgreement.execute(null)
            .subscribe({
                agreementUrl = it.userAgreement
            }, {
                Timber.e(it)
            })
    }

    private fun getMyProfile() {
        subscriptions += getMyUser.execute(null)
            .subscribeOn(Schedulers.io())
            .map {
                localDataSource.saveUser(it)
                it
            }
            .observeOn(uiScheduler)
            .subscribe({
                view.onMyUserLoaded(it)
            }, {
                Timber.e(it)
            })
    }

    private fun getAppLink() {
        subscriptions += getAppByAliasLink.execute(GetAppByAliasUseCase.Params(MARATHON))
            .observeOn(uiScheduler)
            .subscribe({
                // A null app skips the View entirely, so no app entry is shown.
                it?.let {
                    code = it.code
                    url = it.url
                    view.showApp("Марафон")
                }
            }, {
                Timber.e(it)
            })
    }

    companion object {
        const val MARATHON = "marathon"
    }
}
