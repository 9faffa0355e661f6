/*
 * Shows and saves the current user's contact details: phone, email, work phone, messenger and
 * social accounts, and a phone-visibility switch. On creation the activity prepares load/error
 * views and the save button, then builds a presenter that drives the screen through the View
 * callbacks, which swap between the loading, content and error states. Save gathers every field's
 * text into one presenter call. The work phone is edited on a separate screen, and the phone it
 * returns is written back into the work phone label.
 */
package ru.brivavia.user.settings.contacts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.activity_contacts_settings.*

import ru.cherkizovo.R
import ru.brivavia.base.extensions.DEFAULT_DELAY_MS
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.domain.users.AccountType.Companion.fromString
import ru.brivavia.domain.users.AccountType.FACEBOOK
import ru.brivavia.domain.users.AccountType.INSTAGRAM
import ru.brivavia.domain.users.AccountType.LINKEDIN
import ru.brivavia.domain.users.AccountType.SKYPE
import ru.brivavia.domain.users.AccountType.SLACK
import ru.brivavia.domain.users.AccountType.TELEGRAM
import ru.brivavia.domain.users.AccountType.TWITTER
import ru.brivavia.domain.users.AccountType.VK
import ru.brivavia.domain.users.BigUser
import ru.brivavia.base.BaseActivity
import ru.brivavia.internal.di.Injection
import ru.brivavia.user.settings.contacts.work_phone.WorkPhoneActivity

class ContactsSettingsActivity : BaseActivity(), LoadState, ContactsSettingsPresenter.View {
    companion object {
        const val OPEN_WORK = 0

        fun createIntent(context: Context): Intent {
            return Intent(context, ContactsSettingsActivity::class.java)
        }
    }

    lateinit var presenter: ContactsSettingsPresenter
    /**
     * Looked up on each access rather than cached, so it is read only after the layout has been
     * set.
     */
    override val mainView: View get() = findViewById(R.id.llBase)
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contacts_settings)
        // The animator and the load/error views must exist before the presenter starts, since the
        // state callbacks switch views through them.
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        setListeners()
        Amplitude.getInstance().logEvent("Opened ActivityContactsSettings")
        // The save listener reads presenter only when clicked, so setting it after setListeners is
        // fine; start comes last so any callback it triggers finds every view ready.
        presenter = ContactsSettingsPresenter(
            this,
            Injection.provideGetMyBigUser(this),
            Injection.provideUpdateWorkPhone(),
            Injection.provideSaveAccounts(),
            Injection.updatePhoneVisibility(),
            Injection.uiScheduler
        )
        presenter.start()
    }

    /**
     * Hides five account rows: Instagram, Slack, Twitter, Facebook and LinkedIn. Their fields are
     * still read and sent on save.
     */
    override fun hideCherkizovoFields() {
        rlInstagram.visibility = View.GONE
        rlSlack.visibility = View.GONE
        rlTwitter.visibility = View.GONE
        rlFacebook.visibility = View.GONE
        rlLinkedin.visibility = View.GONE
    }

    fun setListeners() {
        // The listener is an object rather than a lambda so it can hold the debounce flag between
        // clicks.
        btnSave.setOnClickListener(object : View.OnClickListener {
            // Ignores repeated clicks until delayMs has passed
            private var notClicked = true
            private val delayMs = DEFAULT_DELAY_MS

            override fun onClick(view: View) {
                // A click is accepted only while notClicked is true. The flag is reset after
                // DEFAULT_DELAY_MS via a runnable posted on the clicked view, so a double tap
                // triggers a single save.
                if (notClicked) {
                    notClicked = false
                    presenter.onSaveClick(
                        etVkontakte.text.toString(),
                        etFacebook.text.toString(),
                        etTelegram.text.toString(),
                        etSkype.text.toString(),
                        etTwitter.text.toString(),
                        etSlack.text.toString(),
                        etInstagram.text.toString(),
                        etLinkedin.text.toString(),
                        !switchEnableEditing.isChecked,
                        tvWorkPhone.text.toString()
                    )
                    view.postDelayed(object : Runnable {
                        override fun run() {
                            notClicked = true
                        }
                    }, delayMs)
                }
            }
        })
        val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(etVkontakte, 0)
        inputMethodManager.showSoftInput(etFacebook, 0)
        inputMethodManager.showSoftInput(etTelegram, 0)
        inputMethodManager.showSoftInput(etSkype, 0)
        inputMethodManager.showSoftInput(etTwitter, 0)
        inputMethodManager.showSoftInput(etSlack, 0)
        inputMethodManager.showSoftInput(etInstagram, 0)
    }

    /**
     * The argument is a string resource id. Content is shown again first, so the toast does not
     * sit over the loading view.
     */
    override fun showToast(it: Int) {
        switchToMain(true)
        Toast.makeText(this, it, Toast.LENGTH_LONG).show()
    }

    /**
     * Any touch while some view has focus hides the soft keyboard first, then the touch is
     * dispatched as normal.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (currentFocus != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun goOut() {
        finish()
    }

    override fun showContent() {
        switchToMain(true)
    }

    override fun showLoading() {
        switchToLoad(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any returned Intent updates the label, whatever the request or result code. A cancelled
        // return with no data leaves the label as it was.
        if (data != null) {
            val phone = data.getStringExtra("extra_phone")
            tvWorkPhone.text = phone
        }
    }

    override fun setInfo(bigUser: BigUser) {
        etPhoneMobile.text = bigUser.contacts.phone
        etEmail.text = bigUser.contacts.email
        tvWorkPhone.text = bigUser.contacts.workPhone
        // Each account fills the field of its type. Types without a field here go to the else
        // branch and are dropped. If two accounts share a type, the later one wins.
        for (account in bigUser.contacts.accounts) {
            when (fromString(account.type)) {
                VK -> etVkontakte.setText(account.value)
                FACEBOOK -> etFacebook.setText(account.value)
                TELEGRAM -> etTelegram.setText(account.value)
                SKYPE -> etSkype.setText(account.value)
                TWITTER -> etTwitter.setText(account.value)
                SLACK -> etSlack.setText(account.value)
                INSTAGRAM -> etInstagram.setText(account.value)
                LINKEDIN -> etLinkedin.setText(account.value)
                else -> {
                }
            }
        }
        switchEnableEditing.isChecked = bigUser.contacts.isPhoneHidden
        // The listener is registered again on every setInfo call. It captures this bigUser, so the
        // work phone screen opens with the phone from the latest setInfo, not a value returned
        // since. Repeated taps are debounced the same way as on save.
        rlWorkPhone.setOnClickListener(object : View.OnClickListener {
            // Ignores repeated clicks until delayMs has passed
            private var notClicked = true
            private val delayMs = DEFAULT_DELAY_MS

            override fun onClick(view: View) {
                if (notClicked) {
                    notClicked = false
                    startActivityForResult(
                        WorkPhoneActivity.createIntent(
                            this@ContactsSettingsActivity,
                            bigUser.contacts.workPhone
                        ),
                        OPEN_WORK)
                    view.postDelayed(object : Runnable {
                        override fun run() {
                            notClicked = true
                        }
                    }, delayMs)
                }
            }
        })
    }

    /**
     * A null message leaves the error text empty.
     */
    override fun showError(it: String?) {
        switchToError(true)
        tvErrorMessage.text = it
    }

    override fun reloadAction() {
    }
}
