package ru.brivavia.base.extensions

import android.widget.EditText

object EditViewUtils {
    /**
     * Sets the text with the cursor after its end.
     */
    fun setTextWithSelection(editText: EditText, text: String?) {
        editText.setText(text)
        editText.setSelection(editText.length())
    }
}

fun EditText.setTextWithSelection(text: String?) = EditViewUtils.setTextWithSelection(this, text)
