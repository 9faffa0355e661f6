/*
 * Loads the current user's extended profile for the about-me settings screen and later saves edits
 * back through several update use cases. start fetches the profile and caches it in bigUser and
 * birthday. onSaveClick relies on both: birthday is sent back unchanged, and languages are
 * compared against the cached profile. Saving chains the profile, languages, workplaces,
 * universities and year-visibility updates one after another, so a failure in any step skips the
 * remaining steps and reports the error instead of leaving the screen.
 */
package ru.brivavia.user.settings.about_me

import io.reactivex.Completable
import io.reactivex.Scheduler
import java.util.Date
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.users.BigUser
import ru.brivavia.domain.users.GetMyBigUser
import ru.brivavia.domain.users.University
import ru.brivavia.domain.users.UpdateLanguages
import ru.brivavia.domain.users.UpdateMyUser
import ru.brivavia.domain.users.UpdateUniversities
import ru.brivavia.domain.users.UpdateWorkplaces
import ru.brivavia.domain.users.UpdateYearVisibility
import ru.brivavia.domain.users.Work
import ru.brivavia.utils.rx.UiThread
import timber.log.Timber

class AboutMeSettingsPresenter(
    private val view: AboutMeSettingsPresenter.View,
    private val getMyBigUser: GetMyBigUser,
    private val updateLanguage: UpdateLanguages,
    private val updateUniversities: UpdateUniversities,
    private val updateWorks: UpdateWorkplaces,
    private val updateMyUser: UpdateMyUser,
    private val updateYearVisibility: UpdateYearVisibility,
    @UiThread private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {

    /**
     * Stays null until getMe succeeds, and while it is null updateLanguage treats any languages
     * value as changed.
     */
    var bigUser: BigUser? = null
    /**
     * Taken from the loaded profile and passed back unchanged in UpdateMyUser.Params on save, so
     * it is null if saving happens before loading finishes.
     */
    var birthday: Date? = null

    override fun start() {
        getMe()
    }

    private fun updateLanguage(language: String): Completable {
        // The comparison runs when onSaveClick builds the chain, not when this step executes, so
        // it uses the profile as it was at click time. An unchanged value yields a Completable
        // that only logs and completes, which keeps the chain going.
        if (language != bigUser?.info?.languages) {
            return updateLanguage.execute(UpdateLanguages.Params(language))
        } else
            return Completable.fromCallable { Timber.i("Same") }
    }

    private fun updateUniversities(universities: List<University>): Completable {
        return updateUniversities.execute(UpdateUniversities.Params(universities))
    }

    private fun updateWorks(works: List<Work>): Completable {
        return updateWorks.execute(UpdateWorkplaces.Params(works))
    }

    private fun updateYearVisibility(isHidingBirthday: Boolean): Completable {
        return updateYearVisibility.execute(isHidingBirthday)
    }

    fun onSaveClick(
        name: String, lastName: String,
        region: String, subdivision: String, position: String,
        aboutMe: String, hobby: String, languages: String,
        universities: List<University>, works: List<Work>,
        isHidingBirthday: Boolean
    ) {
        // The loading state stays up until the whole chain ends: success closes the screen with
        // goOut, and any failure shows the error message.
        view.showLoading()
        subscriptions.plusAssign(
            updateMyUser.execute(
                UpdateMyUser.Params(
                    name,
                    lastName,
                    subdivision,
                    position,
                    birthday,
                    aboutMe,
                    hobby,
                    region
                )
            )
                .andThen(updateLanguage(languages))
                .andThen(updateWorks(works))
                .andThen(updateUniversities(universities))
                .andThen(updateYearVisibility(isHidingBirthday))
                .observeOn(uiScheduler).subscribe({
                    view.goOut()
                }, {
                    Timber.e(it)
                    view.showError(it.message)
                })
        )
    }

    private fun getMe() {
        view.showLoading()
        subscriptions.plusAssign(
            getMyBigUser.execute(null).observeOn(uiScheduler)
                .subscribe({ bigUser ->
                    this.bigUser = bigUser
                    // showContent(bigUser) fills the fields before showContent() switches the
                    // screen over, so the content appears already populated.
                    birthday = bigUser.info.birthDate
                    view.showContent(bigUser)
                    view.showContent()
                }, {
                    Timber.e(it)
                    view.showError(it.message)
                })
        )
    }


    interface View {
        fun showContent()
        fun showContent(bigUser: BigUser)
        fun showLoading()
        fun showError(message: String?)
        fun goOut()
    }
}
