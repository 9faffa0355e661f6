/*
 * Holds the university being edited and its completion date for the edit screen, and hands the
 * entry to the view on start.
 */
package ru.brivavia.user.settings.about_me.education

import io.reactivex.Scheduler
import java.util.Date
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.users.University
import ru.brivavia.utils.rx.UiThread

class UniversitySettingsPresenter(
    private val view: UniversitySettingsPresenter.View,
    private val uni: University?,
    private val position: Int,
    @UiThread private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {


    /**
     * Shared with the activity, which reads it on save and overwrites it from the date picker; it
     * stays null for a new entry.
     */
    var ending: Date? = null

    override fun start() {
        uni?.let {
            ending = it.dateCompletion
            view.showContent(it)
        }
    }

    interface View {
        fun showContent(uni: University)
        fun showLoading()
    }
}
