/*
 * Shows a captcha image, takes the typed code and hands it to CaptchaPresenter, finishing with
 * RESULT_OK once the code is accepted. The URL comes from the intent built by createIntent. The
 * LoadState members switch between the main layout and an error view whose retry fetches a new
 * image.
 */
package ru.brivavia.auth.captcha

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import kotlinx.android.synthetic.main.activity_auth_captcha.*
import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.extensions.onClick
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.data.network.ServerError
import ru.brivavia.internal.di.Injection
import ru.brivavia.utils.toBitmapFromPng
import ru.brivavia.utils.view.showErrorAlert

class CaptchaActivity : BaseActivity(), LoadState, CaptchaPresenter.View {

    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView


    lateinit var presenter: CaptchaPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first because the synthetic views, the cross-fade animator and
        // the load and error views all depend on it. The presenter is built and started only
        // afterwards, since start calls back into these views.
        setContentView(R.layout.activity_auth_captcha)
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        presenter = CaptchaPresenter(
                this,
                Injection.provideGetCaptcha(this),
                Injection.provideResolveCaptcha(this),
                intent.getStringExtra(EXTRA_URL) ?: ""
        )
        btnEnter.onClick { sendCaptcha() }
        presenter.start()

    }

    /**
     * Server errors appear as an alert whose dismissal returns to the main view.
     */
    override fun showPopup(it: ServerError) = showErrorAlert(it, { switchToMain(true) })

    fun sendCaptcha() {
        val text = etCaptcha.text.toString()
        // Blank input is rejected here with a toast, so the presenter never sends an empty code.
        if (text.isEmpty()) {
            Toast.makeText(this, "Введите код", Toast.LENGTH_SHORT).show()
            return
        }
        presenter.confirm(text)
    }

    override val mainView: View
        get() = relativeLayout

    /**
     * Retry from the error view clears the input and requests a new image.
     */
    override fun reloadAction() {
        reload()
        switchToMain(true)
        presenter.start()
    }

    override fun closeSuccessfully() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * The text is the encoded PNG from the captcha response, decoded to a bitmap.
     */
    override fun showImage(text: String) {
        val bitmap = text.toBitmapFromPng()
        ivCaptcha.setImageBitmap(bitmap)
    }

    override fun showError(text: String?) {
        switchToError(true)
        tvErrorMessage.text = text
    }

    override fun reload() {
        etCaptcha.setText("")
    }

    companion object {
        const val EXTRA_URL = "extra_url"

        fun createIntent(context: Context, url: String): Intent {
            val intent = Intent(context, CaptchaActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            return intent
        }
    }
}
