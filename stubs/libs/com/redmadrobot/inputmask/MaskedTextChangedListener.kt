// Stand-in for the unserved library input-mask: a TextWatcher that formats the field by a mask,
// where `0` in a `[]` block takes a digit and any other character is written as it is.
package com.redmadrobot.inputmask

import android.text.Editable
import android.text.Selection
import android.text.TextWatcher
import android.widget.EditText

/**
 * Formats [field] by [format] after each edit. [listener] gets the field's events too, and
 * [valueListener] gets whether the mask is filled and the digits entered.
 */
@Suppress("UNUSED_PARAMETER")
class MaskedTextChangedListener(
    format: String,
    autocomplete: Boolean,
    private val field: EditText,
    private val listener: TextWatcher?,
    private val valueListener: ((maskFilled: Boolean, extractedValue: String) -> Unit)?
) : TextWatcher {

    /** The mask without brackets: null stands for a digit, a char for a literal. */
    private val slots = ArrayList<Char?>()
    private var formatting = false

    init {
        var inBlock = false
        for (c in format) when (c) {
            '[' -> inBlock = true
            ']' -> inBlock = false
            else -> slots.add(if (inBlock && c == '0') null else c)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        listener?.beforeTextChanged(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        listener?.onTextChanged(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable?) {
        if (s == null || formatting) return
        val cursor = Selection.getSelectionEnd(s).let { if (it < 0) s.length else it }
        val out = StringBuilder()
        val digits = StringBuilder()
        var cursorOut = -1
        var i = 0
        // Literals already in the text are kept in step with the mask; once one had to be added,
        // a digit in the text is taken as typed, not as the mask's own digit.
        var inStep = true
        fun take() {
            if (i == cursor && cursorOut < 0) cursorOut = out.length
            i++
        }
        // Literals are written only while typed text is left, so the mask never runs ahead of it.
        for (slot in slots) {
            if (i >= s.length) break
            if (slot != null) {
                if (s[i] == slot && (inStep || !slot.isDigit())) take() else inStep = false
                out.append(slot)
            } else {
                while (i < s.length && !s[i].isDigit()) take()
                if (i >= s.length) break
                val digit = s[i]
                take()
                out.append(digit)
                digits.append(digit)
            }
        }
        if (cursorOut < 0 || cursorOut > out.length) cursorOut = out.length
        if (out.toString() != s.toString()) {
            formatting = true
            s.replace(0, s.length, out)
            formatting = false
            field.setSelection(cursorOut.coerceAtMost(field.length()))
        }
        listener?.afterTextChanged(s)
        valueListener?.invoke(out.length == slots.size, digits.toString())
    }
}
