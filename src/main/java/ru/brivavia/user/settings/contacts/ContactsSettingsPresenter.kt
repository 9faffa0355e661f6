/*
 * Loads the current user's BigUser into the view on start. On save, it checks eight social-account
 * names and, if all pass, runs three Completables in order: social accounts, phone visibility,
 * then work phone. The loaded bigUser is the shared state: saveMedia and updateWorkPhone compare
 * the input against it to skip unchanged values, so a user must have loaded before onSaveClick.
 * Every subscription goes into the inherited subscriptions holder. Failures reach view.showError
 * and success calls view.goOut.
 */
package ru.brivavia.user.settings.contacts

import io.reactivex.Completable
import io.reactivex.Scheduler
import java.util.regex.Pattern
import ru.cherkizovo.R
import ru.brivavia.MainApp
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.users.Account
import ru.brivavia.domain.users.AccountType
import ru.brivavia.domain.users.BigUser
import ru.brivavia.domain.users.GetMyBigUser
import ru.brivavia.domain.users.SaveSocialAccounts
import ru.brivavia.domain.users.UpdatePhoneVisibility
import ru.brivavia.domain.users.UpdateWorkPhone
import ru.brivavia.utils.rx.UiThread
import timber.log.Timber

class ContactsSettingsPresenter(
        private val view: ContactsSettingsPresenter.View,
        private val getBigUser: GetMyBigUser,
        private val setWorkPhone: UpdateWorkPhone,
        private val saveSocialAccounts: SaveSocialAccounts,
        private val changePhoneVisibility: UpdatePhoneVisibility,
        @UiThread private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {

    /**
     * Null until getMe's request succeeds; its contacts are the baseline for change detection.
     */
    var bigUser: BigUser? = null
    /**
     * Letters, digits and underscores, with whitespace allowed only before one of them, so "a b"
     * matches but "ab " fails; the empty string also matches.
     */
    private val USERNAME_PATTERN = Pattern.compile("^[_A-Za-z0-9]*((\\s)*[_A-Za-z0-9])*$")

    override fun start() {
        // Calls view.hideCherkizovoFields only when MainApp.isCherkisovo is true, then starts
        // loading the user.
        if (MainApp.isCherkisovo) {
            view.hideCherkizovoFields()
        }

        getMe()
    }

    /**
     * Argument order matters: position i becomes AccountType.values()[i], so this order has to
     * follow the enum's declaration order.
     */
    private fun saveMedia(vkontakte: String,
                          facebook: String,
                          telegram: String,
                          skype: String,
                          twitter: String,
                          slack: String,
                          instagram: String,
                          linkedin: String
    ): Completable {
        val mediaList = listOf(vkontakte, facebook, telegram, skype, twitter, slack, instagram, linkedin)

        // Skip saving when every entered value matches the stored account at the same position
        if (bigUser!!.contacts.accounts.size == mediaList.size) {
            // Ends true only if every stored value equals the input at the same index: stored [a,
            // b] against input [a, c] ends false, so the save goes ahead.
            var hasChanged = true
            mediaList.forEachIndexed { index, media ->
                hasChanged = (hasChanged && (bigUser!!.contacts.accounts[index].value == media))
            }

            if (hasChanged) {
                return Completable.fromCallable { Timber.i("They've not changed") }
            }
        }

        // Empty entries are dropped after the types are assigned, so a cleared field is left out
        // of the saved list without shifting the other types.
        val socialAccountsList = mediaList.mapIndexed { index, value ->
            Account(AccountType.values()[index].name, value)
        }.filter {
            it.value.isNotEmpty()
        }

        val params = SaveSocialAccounts.Params(socialAccountsList)
        return saveSocialAccounts.execute(params)
    }

    /**
     * If bigUser has not loaded, value is null, which a String never equals, so the phone is sent.
     */
    private fun updateWorkPhone(phone: String): Completable {
        val value = bigUser?.contacts?.workPhone

        if (phone == value) {
            return Completable.fromCallable { Timber.i("Same") }
        }

        return setWorkPhone.execute(phone)
    }

    private fun setVisibility(isEnableShowing: Boolean): Completable {
        Timber.i("Is enable showing: $isEnableShowing")
        return changePhoneVisibility.execute(isEnableShowing)
    }

    /**
     * An empty field counts as valid so it does not block saving. The extra space check rejects "a
     * b", which the pattern alone accepts.
     */
    private fun isLinkValid(link: String) : Boolean {
        if (link.isEmpty()) return true
        return USERNAME_PATTERN.matcher(link).matches() &&  !link.contains(" ")
    }

    fun onSaveClick(vkontakte: String,
                    facebook: String,
                    telegram: String,
                    skype: String,
                    twitter: String,
                    slack: String,
                    instagram: String,
                    linkedin: String,
                    isEnableShowing: Boolean,
                    workPhone: String
                    ) {
        // On a validation failure only a toast follows, and nothing is sent.
        view.showLoading()

        val vkValid = isLinkValid(vkontakte)
        val fbValid = isLinkValid(facebook)
        val tgValid = isLinkValid(telegram)
        val skValid = isLinkValid(skype)
        val twValid = isLinkValid(twitter)
        val sckValid = isLinkValid(slack)
        val insValid = isLinkValid(instagram)
        val linValid = isLinkValid(linkedin)

        if (vkValid && fbValid && tgValid && skValid && twValid && sckValid && insValid && linValid) {
            val saveMedia = saveMedia(vkontakte, facebook, telegram, skype, twitter, slack, instagram, linkedin)
            val visibility = setVisibility(isEnableShowing)
            val phone = updateWorkPhone(workPhone)

            // andThen starts each step only after the previous one completes; an error in any step
            // skips the rest and goes to the error handler.
            subscriptions += (saveMedia.andThen(visibility).andThen(phone)
                    .subscribe({
                view.goOut()
            }, {
                Timber.e(it)
                view.showError(it.message)
            }))

        } else {
            view.showToast(R.string.profile_fields_verification_error)
        }
    }

    private fun getMe() {
        view.showLoading()

        // The use case gets null params; results are observed on the UI scheduler so view calls
        // run on that thread.
        subscriptions += getBigUser.execute(null)
                .observeOn(uiScheduler)
                .subscribe({
                    bigUser = it
                    view.setInfo(bigUser!!)
                    view.showContent()
                }, {
                    Timber.e(it)
                    view.showError(it.message)
                })
    }

    interface View {
        fun hideCherkizovoFields()
        fun setInfo(bigUser: BigUser)
        fun showLoading()
        fun showContent()
        fun showToast(messageRes: Int)
        fun showError(message: String?)
        fun goOut()
    }
}
