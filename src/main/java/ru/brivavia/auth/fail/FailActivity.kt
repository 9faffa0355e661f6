/*
 * Shows a failure screen whose title and single button come from FailPresenter, chosen by the
 * category extra that the two companion factories put in the intent. Button clicks go to the
 * presenter, which calls back kill or openFeedback.
 */
package ru.brivavia.auth.fail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.activity_fail.*
import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.extensions.ViewCompatUtils
import ru.brivavia.feedback.FeedbackActivity
import timber.log.Timber

class FailActivity : BaseActivity(), FailPresenter.View {

    lateinit var presenter: FailPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fail)

        Timber.i("Opened FailActivity")

        // A missing extra becomes an empty category, which matches neither presenter branch, so
        // the presenter sets no title or button text and clicks do nothing.
        val category: String = intent.getStringExtra(EXTRA_CATEGORY) ?: ""
        presenter = FailPresenter(this, category)
        presenter.start()

        // Ignores repeated clicks until the delay has passed
        btnFeedback.setOnClickListener(object : View.OnClickListener {
            var notClicked = true
            val delayMs = ViewCompatUtils.DEFAULT_DELAY_MS

            override fun onClick(v: View) {
                if (notClicked) {
                    // The flag is cleared before calling the presenter and reset after
                    // DEFAULT_DELAY_MS, so any tap within that delay is dropped; it lives in this
                    // listener instance.
                    notClicked = false
                    presenter.onButtonClick()
                    v.postDelayed({ notClicked = true }, delayMs)
                }
            }
        })
    }

    /**
     * The activity's own title, which the toolbar shows as the action bar.
     */
    override fun setTitle(resource: Int) {
        // Forwards to Activity.setTitle(int), which also fulfils FailPresenter.View.setTitle.
        super.setTitle(resource)
    }

    override fun setButtonText(resource: Int) {
        btnFeedback.setText(resource)
    }

    override fun kill() {
        finish()
    }

    override fun openFeedback() {
        startActivity(FeedbackActivity.createIntent(this, null))
    }

    companion object {
        const val EXTRA_CATEGORY = "EXTRA_CATEGORY"
        /**
         * This constant and EXTRA_FROM_SMS are the values stored under EXTRA_CATEGORY, not keys of
         * their own.
         */
        const val EXTRA_FROM_AUTH = "EXTRA_FROM_AUTH"
        const val EXTRA_FROM_SMS = "EXTRA_FROM_SMS"

        fun createIntentFromAuth(context: Context): Intent {
            val intent = Intent(context, FailActivity::class.java)
            intent.putExtra(EXTRA_CATEGORY, EXTRA_FROM_AUTH)
            return intent
        }

        fun createIntentFromSms(context: Context): Intent {
            val intent = Intent(context, FailActivity::class.java)
            intent.putExtra(EXTRA_CATEGORY, EXTRA_FROM_SMS)
            return intent
        }
    }

}
