/*
 * Hosts the onboarding pages. OnboardingPresenter chooses which feature to show and calls back
 * showFeature and goToMain, while this activity draws the page and forwards the two buttons.
 * presenter.start runs last in onCreate, after both buttons are wired, so the first page appears
 * with working buttons.
 */
package ru.brivavia.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.activity_onboarding.*

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.extensions.onClick
import ru.brivavia.main.MainActivity

class OnboardingActivity : BaseActivity(), OnboardingPresenter.View {

    private lateinit var presenter: OnboardingPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        Amplitude.getInstance().logEvent("Opened Onboarding")

        presenter = OnboardingPresenter(this)
        btnNext.onClick { presenter.next() }
        btnSkip.onClick {
            Amplitude.getInstance().logEvent("Onboarding: skipped")
            presenter.finish()
        }
        presenter.start()
    }

    override fun showFeature(feature: OnboardingPresenter.Feature, isLast: Boolean) {
        tvTitle.setText(feature.title)
        tvText.setText(feature.text)
        // On the last page, Next becomes the start button and Skip is hidden. There, next()
        // finishes the same way Skip does.
        btnNext.setText(if (isLast) R.string.onboarding_start else R.string.onboarding_next)
        btnSkip.visibility = if (isLast) View.GONE else View.VISIBLE
    }

    /**
     * finish removes onboarding from the task, so Back from the main screen does not return here.
     */
    override fun goToMain() {
        startActivity(MainActivity.createIntent(this))
        finish()
    }

    companion object {
        /**
         * Starts a new task, so Back from here does not return to the sign-in screens.
         */
        fun createIntent(context: Context): Intent = Intent(context, OnboardingActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
}
