package ru.brivavia.user.profile.status

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import com.amplitude.api.Amplitude
import kotlinx.android.synthetic.main.activity_set_status.*

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.extensions.onClick

/**
 * Edits my presence status: an icon (emoji) and a text, typed or taken from the ready-made ones.
 * The result goes back to the profile, which saves it.
 */
class SetStatusActivity : BaseActivity() {

    companion object {
        const val EXTRA_ICON = "EXTRA_ICON"
        const val EXTRA_TEXT = "EXTRA_TEXT"

        fun createIntent(context: Context, icon: String, text: String): Intent =
            Intent(context, SetStatusActivity::class.java).putExtra(EXTRA_ICON, icon).putExtra(EXTRA_TEXT, text)
    }

    private val adapter = DelegationAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_status)
        Amplitude.getInstance().logEvent("Opened SetStatusActivity")

        // Set up before the text is filled in, so a present status shows its clear button.
        // Clearing the text clears the whole status, icon included.
        etStatus.setupClearButtonWithAction { etIcon.setText("") }
        etIcon.setText(intent.getStringExtra(EXTRA_ICON))
        etStatus.setText(intent.getStringExtra(EXTRA_TEXT))

        adapter.delegatesManager.addDelegate(DefaultStatusDelegate(this) { position ->
            (adapter.items.getOrNull(position) as? DefaultStatus)?.let {
                etIcon.setText(it.icon)
                etStatus.setText(it.text)
            }
        })
        val icons = resources.getStringArray(R.array.status_default_icons)
        adapter.addAll(resources.getStringArray(R.array.status_default_texts).mapIndexed { i, text -> DefaultStatus(icons[i], text) })
        rvStatuses.layoutManager = LinearLayoutManager(this)
        rvStatuses.adapter = adapter

        btnSave.onClick {
            Amplitude.getInstance().logEvent("SetStatus: saved status")
            setResult(Activity.RESULT_OK, Intent()
                .putExtra(EXTRA_ICON, etIcon.text.toString().trim())
                .putExtra(EXTRA_TEXT, etStatus.text.toString().trim()))
            finish()
        }
    }
}

fun EditText.setupClearButtonWithAction(unit: () -> Unit) {

    addTextChangedListener(object : TextWatcher {

        override fun afterTextChanged(editable: Editable?) {
            val clearIcon =
                if (editable?.isNotEmpty() == true) R.drawable.ic_close_grey else 0
            setCompoundDrawablesWithIntrinsicBounds(0, 0, clearIcon, 0)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Не нужно
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Не нужно
        }
    })

    // A tap released over the right compound drawable clears the text
    setOnTouchListener { _, event ->
        var hasConsumed = false
        if (event.action == MotionEvent.ACTION_UP) {
            if (event.x >= width - compoundPaddingRight) {
                // Clearing fires afterTextChanged, which hides the icon before unit runs.
                setText("")
                unit.invoke()
                hasConsumed = true
            }
        }
        // Returning false lets other touches keep their default handling, such as cursor
        // placement.
        hasConsumed
    }
}
