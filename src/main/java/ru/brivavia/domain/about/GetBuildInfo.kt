package ru.brivavia.domain.about

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

/**
 * The facts about this build. Takes no parameters.
 */
class GetBuildInfo(private val dataSource: BuildInfoDataSource) : SingleUseCase<BuildInfo, Void?>() {

    override fun execute(params: Void?): Single<BuildInfo> = dataSource.getBuildDate().map { BuildInfo(it) }
}

class BuildInfo(val buildDate: Long)
