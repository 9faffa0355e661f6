package ru.brivavia.domain.logs

import io.reactivex.Completable
import java.util.Date

interface LogsDataSource {

    /** Sends one log line to the log server at [url]. */
    fun sendLog(priority: Int, tag: String?, message: String, date: Date, url: String): Completable
}
