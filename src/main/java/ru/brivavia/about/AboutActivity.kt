/*
 * Shows the About screen: onCreate builds an AboutPresenter, starts it, and wires four
 * click-guarded views. The presenter calls back through its View interface with formatted build
 * info, or to open the debug screen. The terms-of-use and policy taps read URLs that the presenter
 * loads asynchronously, so a tap does nothing until those URLs have arrived. onDestroy stops the
 * presenter, pairing with the start call in onCreate.
 */
package ru.brivavia.about

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.amplitude.api.Amplitude
import kotlinx.android.synthetic.main.activity_about.*
import org.jetbrains.anko.browse
import ru.cherkizovo.R
import ru.brivavia.about.licenses.LicensesActivity
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.extensions.DEFAULT_DELAY_MS
import ru.brivavia.debug.logs.DebugActivity
import ru.brivavia.internal.di.Injection
import ru.brivavia.utils.ActionUtils

class AboutActivity : BaseActivity(), AboutPresenter.View {

	/**
	 * Assigned in onCreate before any listener is attached, so the click handlers and onDestroy
	 * can rely on it being set.
	 */
	private lateinit var presenter: AboutPresenter

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_about)

		Amplitude.getInstance().logEvent("Opened About")

		presenter = AboutPresenter(
			this,
			Injection.provideGetBuildInfo(),
			Injection.provideGetUsageAgreement(),
			Injection.uiScheduler
		).apply {
			// Starts loading the agreement URLs and build info; until those results arrive,
			// agreementUrl and policyUrl stay null.
			start()
		}

		// Each listener ignores repeated clicks until DEFAULT_DELAY_MS has passed
		btnTermsOfUse.setOnClickListener(object : View.OnClickListener {
			// Each listener has its own flag, so one button's lockout does not block the others; a
			// tap within DEFAULT_DELAY_MS of the last accepted tap on the same view is dropped.
			private var notClicked = true

			override fun onClick(v: View) {
				if (!notClicked) {
					return
				}
				notClicked = false
				openTermsOfUse()
				v.postDelayed({ notClicked = true }, DEFAULT_DELAY_MS)
			}
		})

		btnLicenses.setOnClickListener(object : View.OnClickListener {
			private var notClicked = true

			override fun onClick(v: View) {
				if (!notClicked) {
					return
				}
				notClicked = false
				openLicenses()
				v.postDelayed({ notClicked = true }, DEFAULT_DELAY_MS)
			}
		})

		imageView2.setOnClickListener(object : View.OnClickListener {
			private var notClicked = true

			override fun onClick(v: View) {
				if (!notClicked) {
					return
				}
				notClicked = false
				// The presenter counts these taps, and the fifth accepted tap opens debug. Because
				// of the lockout, taps closer together than DEFAULT_DELAY_MS do not count.
				presenter.clickedOnLogo()
				v.postDelayed({ notClicked = true }, DEFAULT_DELAY_MS)
			}
		})

		btnPolicy.setOnClickListener(object : View.OnClickListener {
			private var notClicked = true

			override fun onClick(v: View) {
				if (!notClicked) {
					return
				}
				notClicked = false
				// If the URL has not loaded yet, the tap is silently ignored but still starts the
				// lockout.
				presenter.policyUrl?.let {
					ActionUtils.showBrowserLink(this@AboutActivity, it)
				}
				v.postDelayed({ notClicked = true }, DEFAULT_DELAY_MS)
			}
		})
	}


	override fun openDebug() {
		Amplitude.getInstance().logEvent("AboutActivity: clicked on debug")
		startActivity(DebugActivity.createIntent(this))
	}

	private fun openLicenses() {
		Amplitude.getInstance().logEvent("AboutActivity: clicked on licenses")
		startActivity(LicensesActivity.createIntent(this))
	}

	private fun openTermsOfUse() {
		Amplitude.getInstance().logEvent("AboutActivity: clicked on terms of use")
		presenter.agreementUrl?.let { usageAgreementUrl ->
			if (!browse(usageAgreementUrl, false)) {
				showBrowserNotExistsAlert()
			}
		}
	}

	private fun showBrowserNotExistsAlert() {
		AlertDialog.Builder(this)
			.setMessage(R.string.browser_not_exist)
			.setPositiveButton(android.R.string.ok, null)
			.show()
	}


	/**
	 * Called by the presenter on the UI scheduler; buildDate arrives already formatted as text.
	 */
	override fun onBuildInfoFetched(buildVersion: String, buildDate: String) {
		tvBuildInfo.text = getString(R.string.about_build_info, buildVersion, buildDate)
	}


	override fun onDestroy() {
		// Stops the presenter before the activity itself is torn down.
		presenter.stop()
		super.onDestroy()
	}
}
