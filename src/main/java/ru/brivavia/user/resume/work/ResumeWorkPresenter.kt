/*
 * Hands the work entry from its activity to the view. start() calls showContent once if the entry
 * is non-null and otherwise does nothing. This presenter never calls showLoading.
 */
package ru.brivavia.user.resume.work

import io.reactivex.Scheduler

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.users.Work
import ru.brivavia.utils.rx.UiThread

class ResumeWorkPresenter
internal constructor(
    private val view: View,
    private val work: Work?,
    @UiThread private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {

    override fun start() {
        work?.let {
            view.showContent(it)
        }
    }

    interface View {

        fun showContent(workPlace: Work)

        fun showLoading()

    }
}
