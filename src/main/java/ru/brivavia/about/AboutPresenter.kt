/*
 * Loads the usage-agreement and policy URLs and the build date through two use cases. The URLs are
 * stored in public fields, and the formatted build info is pushed to the View on the UI scheduler.
 * Both subscriptions go into the inherited subscriptions collection. Logo taps are counted to
 * reveal the debug screen.
 */
package ru.brivavia.about

import io.reactivex.Scheduler
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ru.brivavia.MainApp
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.about.GetBuildInfo
import ru.brivavia.domain.users.GetUsageAgreement
import ru.brivavia.utils.LocaleProvider
import ru.brivavia.utils.rx.UiThread
import timber.log.Timber

class AboutPresenter(
	private val view: View,
	private val getBuildInfo: GetBuildInfo,
	private val getUsageAgreement: GetUsageAgreement,
	@UiThread private val uiScheduler: Scheduler

) : SubscriptionsPresenter() {

	companion object {
		/**
		 * Both formatters are shared by all instances. The German pattern adds a period after the
		 * day number.
		 */
		private val buildInfoFormatter = SimpleDateFormat("d MMMM yyyy", LocaleProvider.DEFAULT_LOCALE)
		private val buildInfoFormatterDe = SimpleDateFormat("d. MMMM yyyy", LocaleProvider.DEFAULT_LOCALE)
	}

	/**
	 * Set by loadInfo's success callback and read by the activity on clicks. They stay null if the
	 * request fails or has not finished.
	 */
	var agreementUrl: String? = null
	var policyUrl: String? = null

	/**
	 * This counter is never reset, so after the fifth tap every later tap opens debug again.
	 */
	private var logoCounter = 0

	fun clickedOnLogo() {
		logoCounter++

		if (logoCounter > 4) {
			view.openDebug()
		}
	}


	override fun start() {
		loadInfo()

		subscriptions += getBuildInfo.execute(null)
			.observeOn(uiScheduler)
			.subscribe({ buildInfo ->
				val locale = LocaleProvider.DEFAULT_LOCALE
				// Only language codes are compared, so any German locale, whatever its country,
				// gets the dotted pattern.
				val formatted = if (locale.language == Locale("de").language) {
					buildInfoFormatterDe.format(Date(buildInfo.buildDate))
				} else {
					buildInfoFormatter.format(Date(buildInfo.buildDate))
				}

				// The version name comes from the installed package; only buildDate, taken as
				// epoch milliseconds, comes from the use case.
				val pInfo = MainApp.instance.packageManager.getPackageInfo(MainApp.instance.packageName, 0)
				view.onBuildInfoFetched(pInfo.versionName, formatted)
			}) { Timber.e(it) }
	}


	private fun loadInfo() {
		subscriptions += getUsageAgreement.execute(null)
			.subscribe({
				agreementUrl = it.userAgreement
				policyUrl = it.policy
			}, { Timber.e(it) })
	}

	interface View {
		fun onBuildInfoFetched(buildVersion: String, buildDate: String)
		fun openDebug()
	}
}
