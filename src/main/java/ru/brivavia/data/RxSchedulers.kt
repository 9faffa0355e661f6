package ru.brivavia.data

import io.reactivex.Scheduler

/**
 * The schedulers the repositories run their work on.
 */
interface RxSchedulers {
    val io: Scheduler
    val computation: Scheduler
}
