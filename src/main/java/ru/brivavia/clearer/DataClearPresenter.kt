package ru.brivavia.clearer

import android.app.ActivityManager
import android.content.Context
import ru.brivavia.MainApp
import ru.brivavia.base.SubscriptionsPresenter

/**
 * Asks the user first; [clear] wipes all the app's data, which also ends the app.
 */
class DataClearPresenter(private val view: View) : SubscriptionsPresenter() {

    override fun start() {
        view.showPopup()
    }

    fun clear() {
        (MainApp.instance.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).clearApplicationUserData()
    }

    interface View {
        fun showPopup()
    }
}
