/*
 * Passes the university entry from its activity to the view. start() calls showContent once if the
 * entry is non-null and otherwise does nothing. This presenter never calls showLoading.
 */
package ru.brivavia.user.resume.education

import io.reactivex.Scheduler

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.users.University
import ru.brivavia.utils.rx.UiThread

class ResumeUniversityPresenter
internal constructor(
    private val view: View,
    private val uni: University?,
    @UiThread private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {

    override fun start() {
        uni?.let {
            view.showContent(it)
        }
    }

    interface View {

        fun showContent(uni: University)

        fun showLoading()

    }
}
