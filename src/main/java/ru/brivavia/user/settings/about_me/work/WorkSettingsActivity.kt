/*
 * Edits one work-place entry and hands it back to the caller as an activity result. createIntent
 * passes the entry as its toString text plus a list position. onCreate parses the entry back and
 * gives it to WorkSettingsPresenter, whose beginning and ending fields hold the dates that the
 * pickers, the labels and saving all read and write. Saving builds a new Work from the text fields
 * and those dates and returns it with the same position. Deleting returns an empty string and the
 * position, and a null entry opens an empty form for a new one.
 */
package ru.brivavia.user.settings.about_me.work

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
import java.util.Date
import kotlinx.android.synthetic.main.activity_work_settings.*
import org.jetbrains.anko.onCheckedChange
import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.extensions.onClick
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.domain.users.Period
import ru.brivavia.domain.users.Work
import ru.brivavia.domain.users.toWork
import ru.brivavia.internal.di.Injection
import ru.brivavia.utils.DateUtil

/**
 * @info: обобщенный класс для добавления и изменения информации об одном месте работы.
 * Для добавления достаточно оставить поле места работы пустым.
 */
class WorkSettingsActivity : BaseActivity(), WorkSettingsPresenter.View, LoadState {

    /**
     * Keys shared by the launch intent and the result intent, so the caller reads both with the
     * same constants.
     */
    companion object {
        const val EXTRA_WORK = "EXTRA_WORK"
        const val EXTRA_POSITION = "EXTRA_POSITION"

        /**
         * Создаёт интент с местом работы и его позицией в списке
         */
        fun createIntent(context: Context,
                         work: Work?,
                         pos: Int): Intent {
            val intent = Intent(context, WorkSettingsActivity::class.java)
            intent.putExtra(EXTRA_WORK, work.toString())
            intent.putExtra(EXTRA_POSITION, pos)
            return intent
        }
    }

    // region Presenter

    private lateinit var presenter: WorkSettingsPresenter

    // endregion

    // region Fields and properties

    var position = -1

    //endregion

    /**
     * CrossFade
     */
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator

    /**
     * Load state
     */
    override lateinit var tvErrorMessage: TextView

    override  val mainView: View
        get() = vgRoot


    // region Activity events

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_work_settings)
        // Views and listeners are prepared before presenter.start, because start may call
        // showContent at once and fill these views.
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        setListeners()

        Amplitude.getInstance()
                .logEvent("Opened WorkSettingsActivity")

        val stringWorkPlace = intent.getStringExtra(WorkSettingsActivity.EXTRA_WORK)
        // Both an empty string and the text "null" mean a new entry, and "null" is what
        // createIntent writes for a null work. Any other text is parsed with toWork.
        val workPlace = if (stringWorkPlace == "" || stringWorkPlace == "null")
            null
        else
            intent.getStringExtra(WorkSettingsActivity.EXTRA_WORK)?.toWork()
        // A missing position falls back to -1, and the value is sent back unchanged in both the
        // save and the delete result.
        position = intent.getIntExtra(WorkSettingsActivity.EXTRA_POSITION, -1)

        presenter = WorkSettingsPresenter(this,
                workPlace,
                position,
                Injection.uiScheduler)
        // For an existing entry, start copies its period into presenter.beginning and
        // presenter.ending and calls showContent before onCreate returns.
        presenter.start()
    }

    /**
     * Any touch while a view has focus hides the soft keyboard, and then the event is dispatched
     * as usual.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (currentFocus != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val currentFocus = currentFocus!!
            inputMethodManager.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Ставит все листенеры
     */
    fun setListeners() {
        btnSave.onClick {
            saveAndFinish()
        }

        btnDelete.onClick {
            removeAndFinish()
        }

        rlBeginning.onClick {
            getDate(false)
        }

        rlEnding.onClick {
            getDate(true)
        }


        // Checking "till now" only hides the ending row, and the stored ending date stays until
        // saveAndFinish clears it.
        scTillNow.onCheckedChange { _, isChecked ->
            if (isChecked) {
                rlEnding.visibility = View.GONE
            } else if (!isChecked) {
                rlEnding.visibility = View.VISIBLE
            }
        }

        //region
        // Запускает клавиатуру для заполнения
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(etName, 0)
        inputMethodManager.showSoftInput(etDescription, 0)
        inputMethodManager.showSoftInput(etPosition, 0)
        //endregion
    }

    /**
     * Очищает конкретную запись о месте работы у пользователя
     */
    fun removeAndFinish() {
        val newIntent = Intent()
        setResult(Activity.RESULT_OK, newIntent)
        // Marks deletion: the result has no EXTRA_WORK extra, only an empty string and the
        // position of the entry to clear.
        newIntent.putExtra("EXTRA_UNIVERSITY",
                "")
        newIntent.putExtra(WorkSettingsActivity.EXTRA_POSITION, position)
        finish()
    }

    /**
     * Добавляет или обновляет запись о месте работы
     * (при условии, что задана дата начала)
     */
    fun saveAndFinish() {
        // A start date is required, so without one a toast is shown and the activity stays open,
        // while a null ending is allowed.
        if (presenter.beginning == null) {
            Toast.makeText(this,
                    "Задайте дату", Toast.LENGTH_LONG)
                    .show()
            return
        }

        // A checked "till now" overrides any picked ending, so the saved period gets a null end.
        if (scTillNow.isChecked) {
            presenter.ending = null
        }

        // Text fields are read as they are, so empty fields become empty strings in the saved
        // entry.
        var newWorkPlace = Work(
                etName.text.toString(),
                Period(
                        presenter.beginning!!,
                        presenter.ending
                ),
                etDescription.text.toString(),
                etPosition.text.toString()
        )


        val newIntent = Intent()
        setResult(Activity.RESULT_OK, newIntent)
        // The entry travels back as its toString text, the same form that onCreate parses with
        // toWork.
        newIntent.putExtra(EXTRA_WORK,
                newWorkPlace.toString())
        newIntent.putExtra(EXTRA_POSITION, position)
        finish()
    }

    /**
     * Установление полученного места работы на вью
     */
    override fun showContent(workPlace: Work) {
        switchToMain(true)
        etName.setText(workPlace.title)
        etPosition.setText(workPlace.position)
        etDescription.setText(workPlace.description)
        // presenter.ending was set by start just before this call, so the switch shows whether the
        // loaded period has an end.
        scTillNow.isChecked = presenter.ending == null
        // Fills both date labels, and a null date leaves its label as it was.
        setTimeText(true)
        setTimeText(false)
    }

    /**
     * Предоставляет функционал выбора даты
     */
    fun getDate(isEnding: Boolean) {
        // The picker opens on the current date unless one of the stored dates gives a better
        // starting point.
        var calendar = Calendar.getInstance()

        if (isEnding) {
            if (presenter.ending != null) {
                calendar.time = presenter.ending!!
            } else if (presenter.beginning != null) {
                // With no ending yet, the picker opens 86400000 ms after the beginning: a
                // beginning at t ms opens at t + 86400000.
                var newTime = presenter.beginning!!.time + 86400000
                calendar.time = Date(newTime)
            }

        } else if (!isEnding) {
            if (presenter.beginning != null) {
                calendar.time = presenter.beginning!!
            } else if (presenter.ending != null) {
                // With no beginning yet, the picker opens 86400000 ms before the ending: an ending
                // at t ms opens at t − 86400000.
                var newTime = presenter.ending!!.time - 86400000
                calendar.time = Date(newTime)
            }
        }

        val datePickerDialog = DatePickerDialog(
                this,
                DatePickerDialog.OnDateSetListener { _, year, month, day ->
                    calendar.set(Calendar.YEAR, year)
                    // Only year, month and day are replaced, so the time of day stays as it was in
                    // the starting calendar, either the current time or the stored date.
                    calendar.set(Calendar.MONTH, month)
                    calendar.set(Calendar.DAY_OF_MONTH, day)
                    if (isEnding) {
                        presenter.ending = calendar.time
                    } else if (!isEnding) {
                        presenter.beginning = calendar.time
                    }
                    setTimeText(isEnding)
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        )
        // Bounds the picker so the ending can't fall before the beginning and the beginning can't
        // fall after the ending.
        if (isEnding && presenter.beginning != null) {
            datePickerDialog.datePicker.minDate = presenter.beginning!!.time
        } else if (!isEnding && presenter.ending != null) {
            datePickerDialog.datePicker.maxDate = presenter.ending!!.time
        }
        datePickerDialog.show()
    }

    private fun setTimeText(isEnding: Boolean) {
        if (isEnding && presenter.ending != null) {
            // Date.time is in milliseconds, so dividing by 1000 passes seconds: 1500000000000
            // becomes 1500000000.
            tvEnding.text = DateUtil.getDateStringFromTimestamp(this,
                    presenter.ending!!.time / 1000)
        } else if (!isEnding && presenter.beginning != null) {
            tvBeginning.text = DateUtil.getDateStringFromTimestamp(this,
                    presenter.beginning!!.time / 1000)
        }
    }

    override fun showLoading() {
        switchToLoad(true)
    }

    override fun reloadAction() {
    }
    // endregion
}
