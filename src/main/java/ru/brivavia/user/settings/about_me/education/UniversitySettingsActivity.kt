/*
 * Edit screen for one university entry in the about-me list, which returns its outcome to the
 * caller as an activity result. The entry arrives as its string form in EXTRA_UNIVERSITY and is
 * parsed with toUniversity. A presenter holds the chosen completion date and fills the fields on
 * start. Save and delete both finish with RESULT_OK and carry back the same EXTRA_POSITION so the
 * caller can find the entry, with an empty EXTRA_UNIVERSITY meaning removal.
 */
package ru.brivavia.user.settings.about_me.education

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import com.amplitude.api.Amplitude
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_university_settings.*
import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.extensions.onClick
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.domain.users.University
import ru.brivavia.domain.users.toUniversity
import ru.brivavia.internal.di.Injection
import ru.brivavia.utils.DateUtil
import timber.log.Timber

class UniversitySettingsActivity : BaseActivity(),
    LoadState, UniversitySettingsPresenter.View {
    override fun reloadAction() {

    }

    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator

    override lateinit var tvErrorMessage: TextView

    override val mainView: View
        get() = vgRoot

    private lateinit var presenter: UniversitySettingsPresenter
    /**
     * The value -1 marks a new entry that has no place in the caller's list yet, and it also hides
     * the delete button.
     */
    var position: Int = -1

    companion object {
        const val EXTRA_UNIVERSITY = "EXTRA_UNIVERSITY"
        const val EXTRA_POSITION = "EXTRA_POSITION"

        /**
         * pos is echoed back in the result so the caller knows which list item was edited or
         * removed; pass -1 when adding a new one.
         */
        fun createIntent(context: Context, uni: University?, pos: Int): Intent {
            val intent = Intent(context, UniversitySettingsActivity::class.java)
            intent.putExtra(EXTRA_UNIVERSITY, uni.toString())
            intent.putExtra(EXTRA_POSITION, pos)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_university_settings)
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        setListeners()
        Amplitude.getInstance().logEvent("Opened UniversitySettingsActivity")
        position = intent.getIntExtra(EXTRA_POSITION, -1)
        // createIntent stores "null" when there is no university to edit
        presenter = UniversitySettingsPresenter(
            this, if (intent.getStringExtra(EXTRA_UNIVERSITY) != null && intent.getStringExtra(
                    EXTRA_UNIVERSITY
                ) != "null" && intent.getStringExtra(EXTRA_UNIVERSITY) != ""
            ) intent.getStringExtra(EXTRA_UNIVERSITY)?.toUniversity() else null,
            position,
            Injection.uiScheduler
        )
        if (position == -1) {
            btnDelete.visibility = View.GONE
        } else {
            btnDelete.visibility = View.VISIBLE
        }
        presenter.start()
    }

    fun setListeners() {
        btnSave.onClick {
            saveAndFinish()
        }
        btnDelete.onClick {
            removeAndFinish()
        }
        rlEnding.onClick {
            getDate()
        }
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(etUniversity, 0)
        imm.showSoftInput(etDescription, 0)
    }

    fun getDate() {
        val myCalendar = Calendar.getInstance()
        // The picker opens on the stored completion date, or on the current date when none is set
        // yet.
        presenter.ending?.let {
            myCalendar.time = it
        }
        // Only year, month and day are replaced, so the time of day from the seed date is kept in
        // ending.
        val date = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            myCalendar[Calendar.YEAR] = year
            myCalendar[Calendar.MONTH] = monthOfYear
            myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            presenter.ending = myCalendar.time
            setTimeText()
        }

        DatePickerDialog(
            this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(
                Calendar.MONTH
            ), myCalendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }


    override fun dispatchTouchEvent(event: MotionEvent): Boolean {

        // Any touch while a view has focus hides the soft keyboard, and the event is then passed
        // on unchanged so taps still reach their targets.
        if (currentFocus != null) {
            val imm =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }

        return super.dispatchTouchEvent(event)
    }

    fun removeAndFinish() {
        val data = Intent()
        setResult(Activity.RESULT_OK, data)
        // An empty string tells the caller to delete the entry at position.
        data.putExtra(EXTRA_UNIVERSITY, "")
        data.putExtra(EXTRA_POSITION, position)
        finish()
    }


    fun saveAndFinish() {
        // The completion date is required, while title and description may be left empty.
        if (presenter.ending == null) {
            Toast.makeText(this, R.string.about_me_date, Toast.LENGTH_LONG).show()
            return
        }
        val uni = University(
            etUniversity.text.toString(),
            etDescription.text.toString(),
            presenter.ending
        )
        val data = Intent()
        setResult(Activity.RESULT_OK, data)
        data.putExtra(EXTRA_UNIVERSITY, uni.toString())
        data.putExtra(EXTRA_POSITION, position)
        finish()

    }

    /**
     * presenter.start sets ending before calling this, so setTimeText already has a date to show.
     */
    override fun showContent(uni: University) {
        switchToMain(true)
        etDescription.setText(uni.description)
        etUniversity.setText(uni.title)
        setTimeText()
        Timber.i("Date: ${uni.dateCompletion}")
    }

    private fun setTimeText() {
        presenter.ending?.let {
            // Date.time is in milliseconds, but DateUtil receives seconds: for example,
            // 1600000000000 ms becomes 1600000000.
            tvEnding.text = DateUtil.getDateStringFromTimestamp(this, it.time / 1000)
        }
    }

    override fun showLoading() {
        switchToLoad(true)
    }

}
