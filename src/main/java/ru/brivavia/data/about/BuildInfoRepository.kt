package ru.brivavia.data.about

import io.reactivex.Single
import ru.brivavia.domain.about.BuildInfoDataSource

/**
 * datasource для модуля "о программе"
 * информация по билду
 */
internal class BuildInfoRepository: BuildInfoDataSource {

    /**
     * время сборки в миллисекундах
     */
    override fun getBuildDate(): Single<Long> {
        // Returns a fixed epoch-millisecond value; it never changes at run time.
        return Single.fromCallable { 1677761212087L }

    }
}
