package ru.brivavia.domain.about

import io.reactivex.Single

interface BuildInfoDataSource {

    /** When the app was built, in milliseconds since the epoch. */
    fun getBuildDate(): Single<Long>
}
