/*
 * Shows the company networks available for a phone number passed in the launching Intent, and
 * starts phone login for the one the user taps. onCreate sets up the list, the cross-fade state
 * views and the presenter, then asks the presenter for companies. The presenter calls back through
 * the View methods to switch between the loading, content and error states, or to open the next
 * screen. The captcha screen is started for a result so that the content comes back when it
 * closes. Reloading from the error view repeats the company request with the same phone number.
 */
package ru.brivavia.auth.phone.companies

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.activity_select_address.*

import ru.cherkizovo.R
import ru.brivavia.agreement.AgreementActivity
import ru.brivavia.auth.captcha.CaptchaActivity
import ru.brivavia.auth.phone.code.AuthCodeActivity
import ru.brivavia.auth.signup.RegisterUserActivity
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.decorator.LineDividerDecorator
import ru.brivavia.base.extensions.DimensionUtils
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.domain.auth.CompanyNetwork
import ru.brivavia.internal.di.Injection

class SelectCompanyActivity : BaseActivity(), LoadState, SelectCompanyPresenter.View {

    companion object {
        private const val EXTRA_PHONE_NUMBER = "ru.cherkizovo.extra.PHONE_NUMBER"
        private const val REQUEST_CAPTCHA = 0

        /**
         * Callers must launch the screen through this method so the phone extra is present, since
         * phoneNumber reads it with !! and throws if it is missing.
         */
        fun createIntent(context: Context, phoneNumber: String): Intent {
            val intent = Intent(context, SelectCompanyActivity::class.java)
            intent.putExtra(EXTRA_PHONE_NUMBER, phoneNumber)
            return intent
        }
    }

    /**
     * LoadState cross-fades between this container and the load and error views, so this is the
     * part hidden while a request runs.
     */
    override val mainView: View get() {
       return videoContainer
    }

    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView

    private val adapter = DelegationAdapter()
    /**
     * Lazy so the Intent is read only once the Activity has one; the first read happens in
     * onCreate.
     */
    private val phoneNumber by lazy { intent.getStringExtra(EXTRA_PHONE_NUMBER)!! }

    private lateinit var presenter: SelectCompanyPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_address)

        initRecyclerView()
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)

        Amplitude.getInstance()
                .logEvent("Opened SelectCompany")

        // The presenter is created after the views are ready, because getCompanies calls
        // showLoading on this view straight away.
        presenter = SelectCompanyPresenter(
                this,
                Injection.provideGetAvailableCompanies(this),
                Injection.providePhoneLoginInteractor(this),
                Injection.uiScheduler
        )
        presenter.start()
        presenter.getCompanies(phoneNumber)
    }

    private fun initRecyclerView() {
        // The click callback passes an adapter position, and the item there is cast to
        // CompanyNetwork. This holds because showCompanies fills the adapter with CompanyNetwork
        // items only.
        adapter.delegatesManager.addDelegate(CompanyDelegate(this, { position ->
            val network = adapter.items[position] as CompanyNetwork
            presenter.startLoginBySMS(intent.getStringExtra(EXTRA_PHONE_NUMBER)!!, network)
        }))

        val itemDivider = createItemDivider()
        rvAddresses.addItemDecoration(itemDivider)
        rvAddresses.layoutManager = LinearLayoutManager(this)
        rvAddresses.adapter = adapter
    }

    private fun createItemDivider(): LineDividerDecorator {
        val color = ContextCompat.getColor(this, R.color.dark_divider)
        val margin = DimensionUtils.getDp(72f)
        // The Rect carries only insets: both left and right are the 72dp margin, and top and
        // bottom are zero.
        val rect = Rect(margin, 0, margin, 0)
        return LineDividerDecorator(color, 1f, rect)
    }

    override fun showCompanies(companies: List<CompanyNetwork>) {
        // The whole list is replaced on each successful load, so a reload does not stack a second
        // copy.
        adapter.replaceAll(companies)
    }

    /**
     * Triggered from the error view; it repeats the request with the phone number taken from the
     * Intent.
     */
    override fun reloadAction() {
        presenter.getCompanies(phoneNumber)
    }

    override fun showLoading() {
        switchToLoad(true)
    }

    override fun showContent() {
        switchToMain(true)
    }

    /**
     * message is null when the Throwable had none, and the error view is then shown with empty
     * text.
     */
    override fun showError(message: String?) {
        tvErrorMessage.text = message
        switchToError()
    }

    override fun goToCaptcha(url: String) {
        startActivityForResult(CaptchaActivity.createIntent(this, url), REQUEST_CAPTCHA)
    }

    /**
     * Any result code restores the content. A captcha error reaches goToCaptcha without
     * showContent, so the loading view would otherwise stay up, and the user taps a company again
     * to retry.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == REQUEST_CAPTCHA) {
            switchToMain(true)
        }
    }

    override fun goToCodeConfirmation(url: String, confirmId: String) {
        startActivity(AuthCodeActivity.createIntent(this, url, confirmId))
    }

    override fun goToRegister(phoneNumber: String, url: String) {
        startActivity(RegisterUserActivity.createIntent(this, url, phoneNumber))
    }

    override fun goToAcceptPolicy(phoneNumber: String, url: String) {
        startActivity(AgreementActivity.createIntent(this, true, phoneNumber, url))
    }

    override fun showBrowserLink() {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("https://support.example")
        }

        // If no app handles ACTION_VIEW, startActivity throws ActivityNotFoundException, and the
        // catch shows a dialog instead.
        try {
            startActivity(intent)
        } catch (ignore: Exception) {
            AlertDialog.Builder(this)
                    .setMessage(R.string.select_address_browser_not_exist)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
                    .show()
        }
    }
}
