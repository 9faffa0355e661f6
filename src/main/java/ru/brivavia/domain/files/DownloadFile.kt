/*
 * Asks FilesNetworkRepository to download the file at sourceUrl and save it under filename; the
 * use case adds no logic of its own.
 */
package ru.brivavia.domain.files

import io.reactivex.Completable

import javax.inject.Inject

import ru.brivavia.domain.base.CompletableUseCase

class DownloadFile @Inject constructor(
    private val filesNetworkRepository: FilesNetworkRepository
) : CompletableUseCase<DownloadFile.Params>() {

    class Params(val sourceUrl: String, val filename: String)

    override fun execute(params: Params): Completable =
        filesNetworkRepository.downloadFile(params.sourceUrl, params.filename)
}
