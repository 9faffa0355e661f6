/*
 * Shows a standalone confirmation dialog, using the same text as the data-clear screen, that wipes
 * the app's user data through ActivityManager.clearApplicationUserData when confirmed. The dialog
 * is built on the main thread through a Completable, and on API levels below KitKat confirming
 * does nothing.
 */
package ru.brivavia.clearer

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import androidx.appcompat.app.AlertDialog
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import ru.cherkizovo.R
import ru.brivavia.MainApp

class DataClearPopup(val context: Context) {

    fun show() {
        Completable.fromCallable {
            AlertDialog.Builder(context, R.style.AppTheme)
                    .setMessage(R.string.clear_data_clear_text)
                    .setPositiveButton(R.string.clear_data_clear_button) { _, _ ->
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            (MainApp.instance.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).clearApplicationUserData()
                        }
                    }
                    .show()
        }.subscribeOn(AndroidSchedulers.mainThread()).subscribe()
    }
}
