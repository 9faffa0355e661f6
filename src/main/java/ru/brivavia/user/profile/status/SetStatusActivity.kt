package ru.brivavia.user.profile.status

import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.widget.EditText

import ru.cherkizovo.R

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
            if (event.rawX >= right - compoundPaddingRight) {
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
