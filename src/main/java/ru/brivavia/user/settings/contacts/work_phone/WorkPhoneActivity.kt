/*
 * Screen for editing a main and an additional work phone number. It reads the current value from
 * the launching intent's EXTRA_PHONE and hands it to WorkPhonePresenter, while setPhone and
 * setAdditional write values into the two fields. On Save it returns both numbers, reduced to
 * digits, as the activity result under the same key. LoadState switches between the loading view
 * and mainView, driven by showLoading and showContent.
 */
package ru.brivavia.user.settings.contacts.work_phone

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.amplitude.api.Amplitude
import ru.brivavia.app.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.extensions.onClick
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.internal.di.Injection

class WorkPhoneActivity : BaseActivity(), WorkPhonePresenter.View, LoadState {

    /**
     * The scroll container that LoadState swaps with the loading and error views.
     */
    override val mainView: View
        get() = findViewById<NestedScrollView>(R.id.llBase)

    private lateinit var presenter: WorkPhonePresenter
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ru.cherkizovo.R.layout.activity_workphone_settings)

        // Both run before the presenter is created, so showLoading and showContent have views to
        // switch between.
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)

        setListeners()
        Amplitude.getInstance().logEvent("Opened WorkPhoneActivity")

        // getStringExtra gives null when the extra is absent, and that null is passed to the
        // presenter as is.
        presenter = WorkPhonePresenter(this, intent.getStringExtra(EXTRA_PHONE), Injection.uiScheduler)
        presenter.start()
    }

    fun setListeners() {
        findViewById<Button>(R.id.btnSave).onClick {
            finishResult()
        }

        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(findViewById<EditText>(R.id.etPhone), 0)
        inputMethodManager.showSoftInput(findViewById<EditText>(R.id.etAddingPhone), 0)
    }

    /**
     * Hides the keyboard of whatever view has focus on every touch, then dispatches normally so
     * the touch still reaches its target.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        currentFocus?.let {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
        }
        return super.dispatchTouchEvent(event)
    }

    override fun setAdditional(additional: String?) {
        findViewById<EditText>(R.id.etAddingPhone).setText(additional)
    }

    override fun setPhone(workPhone: String?) {
        findViewById<EditText>(R.id.etPhone).setText(workPhone)
    }

    override fun reloadAction() {
        TODO("Not yet implemented")
    }

    private fun finishResult() {
        // Only digits are kept, so "+7 (999) 123" becomes "7999123". The pair is joined as "main,
        // additional", so an empty additional field yields "7999123, ".
        val mainPhone = findViewById<EditText>(R.id.etPhone).text.toString().filter { it.isDigit() }
        val additionalPhone = findViewById<EditText>(R.id.etAddingPhone).text.toString().filter { it.isDigit() }

        val resultIntent = Intent()
        resultIntent.putExtra(EXTRA_PHONE, "$mainPhone, $additionalPhone")
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    companion object {
        const val EXTRA_PHONE = "extra_phone"

        /**
         * Uses the same EXTRA_PHONE key for input that finishResult uses for the returned value.
         */
        fun createIntent(context: Context, workPhone: String?) = Intent(context, WorkPhoneActivity::class.java).apply {
            putExtra(EXTRA_PHONE, workPhone)
        }
    }

    override fun showLoading() {
        switchToLoad(true)
    }

    override fun showContent() {
        switchToMain(true)
    }
}
