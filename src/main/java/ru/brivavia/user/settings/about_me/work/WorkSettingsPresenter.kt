/*
 * Holds the start and end dates of one work entry, which the activity reads and changes directly.
 * On start, for a non-null entry, it copies that entry's period into these fields and asks the
 * view to show it. With no entry nothing is sent, and the form stays empty.
 */
package ru.brivavia.user.settings.about_me.work

import io.reactivex.Scheduler
import java.util.Date
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.users.Work
import ru.brivavia.utils.rx.UiThread

class WorkSettingsPresenter(
        private val view: View,
        private val work: Work?,
        private val position: Int,
        @UiThread private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {

    var beginning: Date? = null
    var ending: Date? = null

    interface View {
        fun showLoading()
        fun showContent(workPlace: Work)
    }

    override fun start() {
        // Присылаем данные во вью (или не присылаем,
        // тогда вью считает, что заполнять не надо)
        if (work != null) {
            beginning = work.period.start
            ending = work.period.end
            view.showContent(work)
        }
    }
}
