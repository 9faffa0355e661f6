/*
 * Hosts a screen that hands control to DataClearPresenter as soon as it is created and, when the
 * presenter asks through its View callback, shows a confirmation dialog whose positive button
 * calls presenter.clear().
 */
package ru.brivavia.clearer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import timber.log.Timber

class DataClearActivity : BaseActivity(), DataClearPresenter.View {
    private lateinit var presenter: DataClearPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.i("Opened DataClearActivity")
        // The presenter must be assigned before start(), since the dialog button later reaches it
        // through this field.
        presenter = DataClearPresenter(this)
        presenter.start()
    }

    override fun showPopup() {
        // The dialog is built inside fromCallable subscribed on the main-thread scheduler, so
        // showPopup can be called from any thread.
        Completable.fromCallable {
            AlertDialog.Builder(this)
                    .setMessage(R.string.clear_data_clear_text)
                    .setPositiveButton(R.string.clear_data_clear_button) {
                        _, _ -> presenter.clear()
                    }
                    .show()
        }.subscribeOn(AndroidSchedulers.mainThread()).subscribe()
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, DataClearActivity::class.java)
        }
    }
}
