package ru.brivavia.domain.users

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase

/**
 * Fetches the state and saves it for GetOfflineState.
 */
class DownloadState(private val stateDataSource: StateDataSource) : CompletableUseCase<Void?>() {

    override fun execute(params: Void?): Completable = stateDataSource.downloadState()
}
