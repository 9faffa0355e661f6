/*
 * Timber tree that prints every log locally and also uploads non-debug logs through
 * LogsDataSource, sending at most one per 100 ms.
 */
package ru.brivavia.utils

import android.util.Log
import java.util.Date
import ru.brivavia.domain.logs.LogsDataSource
import timber.log.Timber

class ServerLoggingTree(
    private val logsDataSource: LogsDataSource
) : Timber.DebugTree() {

    companion object {
        const val LOG_PATH = "api/v1/logs.send"
        const val LOG_HOST = "192.168.1.168"
        const val LOG_PORT = 8443
        const val LOG_URL = "https://$LOG_HOST:$LOG_PORT/$LOG_PATH"
    }

    /**
     * Holds the time of the last upload and starts at construction, so a log in the first 100 ms
     * is not sent.
     */
    var lastRequestTime = System.currentTimeMillis()

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority != Log.DEBUG) {
            val currentTime = System.currentTimeMillis()
            // A log arriving within 100 ms of the last upload is dropped, not queued; it still
            // reaches logcat below.
            if (currentTime - lastRequestTime > 100) {
                lastRequestTime = currentTime
                logsDataSource.sendLog(
                    priority, tag, message, Date(), LOG_URL
                )
                    .subscribe({}, {})
            }
        }
        super.log(priority, tag, message, t)
    }
}
