/*
 * Screen where a user asks for a password reset by entering a login, plus a server address when
 * MainApp.isBrivavia is set. The presenter runs the request and calls back with success, an error
 * or a captcha URL. A passed captcha reruns the same validation and request. A
 * ViewCrossFadeAnimator switches between the form and its "load" and "error" states.
 */
package ru.brivavia.auth.restore

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.amplitude.api.Amplitude
import kotlinx.android.synthetic.main.activity_restore_password.*
import ru.cherkizovo.R
import ru.brivavia.MainApp
import ru.brivavia.auth.captcha.CaptchaActivity
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.extensions.DisplayUtils
import ru.brivavia.base.extensions.onClickDebounce
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.createDefaultErrorView
import ru.brivavia.base.states.createDefaultLoadView
import ru.brivavia.data.network.NetworkSettings
import ru.brivavia.data.network.ServerError
import ru.brivavia.internal.di.Injection
import ru.brivavia.publications.delegates.LargeLinkMovementMethod
import ru.brivavia.utils.view.showErrorAlert

class RestorePasswordActivity : BaseActivity(), LoadState, RestorePasswordPresenter.View {

    companion object {

        private const val EXTRA_NETWORK_URL = "extra.NETWORK_URL"
        private const val EXTRA_USER_LOGIN = "extra.USER_LOGIN"

        private const val REQUEST_CAPTCHA = 0

        /**
         * Builds the launch Intent, prefilling the address and login fields from the values passed
         * in.
         */
        fun withAuthData(context: Context, networkUrl: String, userLogin: String): Intent {
            val intent = Intent(context, RestorePasswordActivity::class.java)
            intent.putExtra(EXTRA_NETWORK_URL, networkUrl)
            intent.putExtra(EXTRA_USER_LOGIN, userLogin)
            return intent
        }
    }

    private lateinit var presenter: RestorePasswordPresenter

    /**
     * The form container that the LoadState switching treats as the main state.
     */
    override val mainView: View get() = videoContainer
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_restore_password)

        etNetAddress.setText(intent.getStringExtra(EXTRA_NETWORK_URL))
        // Puts the cursor after the prefilled address; the !! relies on the field's text being
        // non-null once it has been set.
        etNetAddress.setSelection(etNetAddress.text!!.length)
        etLogin.setText(intent.getStringExtra(EXTRA_USER_LOGIN))

        Amplitude.getInstance().logEvent("Opened RestorePassword")

        presenter = RestorePasswordPresenter(
            view = this,
            restorePassword = Injection.provideRestorePassword(this),
            uiScheduler = Injection.uiScheduler
        )

        // The animator must exist and have its "load" and "error" states registered before the
        // first switchToMain or switchToLoad call.
        initCrossFadeAnimator()
        viewCrossFadeAnimator.addState("load", createDefaultLoadView(this))
        viewCrossFadeAnimator.addState("error", createDefaultErrorView(this, R.string.data_loading_back))

        setListeners()

        switchToMain(false)
        hideFields()
    }

    /**
     * The address field is only shown when MainApp.isBrivavia is set. Otherwise the URL is taken
     * from NetworkSettings by package name.
     */
    private fun hideFields() {
        val isBrivavia = MainApp.isBrivavia

        if(isBrivavia){
            tilNetAddress.visibility = View.VISIBLE
        }else if(!isBrivavia){
            tilNetAddress.visibility = View.GONE
        }
    }

    private fun setListeners() {
        // Validation and the request run only through a debounced click, which limits repeated
        // taps to a single restore attempt.
        btnRestore.onClickDebounce {
            checkFieldsAndRestore()
        }
    }

    internal fun checkFieldsAndRestore() {
        Amplitude.getInstance().logEvent("RestorePassword: clicked on restore")

        // Every field is checked before deciding, so all empty fields show their errors at once
        // instead of stopping at the first one.
        var isCorrect = true

        val isBrivavia = MainApp.isBrivavia

        // The address is required only when the address field is shown, which matches hideFields.
        if(isBrivavia) {
            if (TextUtils.isEmpty(etNetAddress.text.toString().trim())) {
                tilNetAddress.error = getString(R.string.email_login_fill_required)
                tilNetAddress.isErrorEnabled = true

                isCorrect = false
            } else {
                tilNetAddress.isErrorEnabled = false
                tilNetAddress.error = null
            }
        }

        if (TextUtils.isEmpty(etLogin.text.toString().trim())) {
            tilLogin.error = getString(R.string.email_login_fill_required)
            tilLogin.isErrorEnabled = true

            isCorrect = false
        } else {
            tilLogin.isErrorEnabled = false
            tilLogin.error = null
        }

        if (isCorrect) {
            DisplayUtils.hideSoftKeyboard(this)

            // The load state is shown before the request starts and stays until the presenter
            // reports a result.
            switchToLoad()

            val isBrivavia = MainApp.isBrivavia
            // Example: with isBrivavia false the typed address is ignored, and the URL comes from
            // NetworkSettings for this app's package name.
            val networkUrl = if(isBrivavia) {
                                etNetAddress.text.toString()
                            }else{
                                NetworkSettings.Connection.getBaseCoreUrl(packageName)
                            }

            presenter.restorePassword(networkUrl, etLogin.text.toString())
        }
    }

    override fun showError(error: ServerError) {
        // The form comes back only when the alert's callback runs, so the load view stays up while
        // the error is displayed.
        showErrorAlert(error, {
            switchToMain(true)
        })
    }

    override fun goToCaptcha(url: String) {
        startActivityForResult(CaptchaActivity.createIntent(this, url), REQUEST_CAPTCHA)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A passed captcha repeats the whole check-and-send flow with the current field values.
        // Any other result drops back to the form.
        if (requestCode == REQUEST_CAPTCHA) {
            if (resultCode == Activity.RESULT_OK) {
                checkFieldsAndRestore()
            } else {
                switchToMain(true)
            }
        }
    }

    override fun showSuccessRestoredDialog() {
        Amplitude.getInstance().logEvent("RestorePassword: restored")

        switchToMain()

        val message = SpannableString(getString(R.string.restore_password_password_successfully_restored))
        Linkify.addLinks(message, Linkify.EMAIL_ADDRESSES)

        // The dialog cannot be cancelled, so OK is the only way out, and it closes the screen.
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> finish() }
            .setCancelable(false)
            .show()
            .findViewById<TextView>(android.R.id.message)?.movementMethod = LargeLinkMovementMethod.getInstance()
    }

    override fun reloadAction() {
        // Leaves the error state and returns to the form without sending the request again.
        switchToMain()
    }

    override fun onDestroy() {
        // The presenter is stopped before the activity's own teardown runs.
        presenter.stop()
        super.onDestroy()
    }
}
