package ru.brivavia.user.settings.contacts.work_phone

import io.reactivex.Scheduler
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.utils.rx.UiThread

/**
 * Splits the work phone, kept as "number, extension" (the form WorkPhoneActivity returns), into
 * its two fields.
 */
class WorkPhonePresenter(
    private val view: View,
    private val workPhone: String?,
    @UiThread private val uiScheduler: Scheduler
) : SubscriptionsPresenter() {

    override fun start() {
        val parts = workPhone?.split(",", limit = 2)?.map { it.trim() }
        view.setPhone(parts?.getOrNull(0))
        view.setAdditional(parts?.getOrNull(1))
        view.showContent()
    }

    interface View {
        fun setPhone(workPhone: String?)
        fun setAdditional(additional: String?)
        fun showLoading()
        fun showContent()
    }
}
