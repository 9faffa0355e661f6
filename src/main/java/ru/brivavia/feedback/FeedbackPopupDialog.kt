package ru.brivavia.feedback

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import ru.cherkizovo.R

/**
 * Tells that the request reached support; OK hands over to [Callback.onOkClick].
 */
class FeedbackPopupDialog : DialogFragment() {

    interface Callback {
        fun onOkClick()
    }

    /**
     * Lost when the dialog is recreated; the host activity, which is the callback, is used then.
     */
    private var callback: Callback? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.feedback_title)
            .setMessage(R.string.feedback_sent)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                (callback ?: activity as? Callback)?.onOkClick()
            }
            .create()
    }

    companion object {
        fun newInstance(callback: Callback) = FeedbackPopupDialog().also { it.callback = callback }
    }
}
