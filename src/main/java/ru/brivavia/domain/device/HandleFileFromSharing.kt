/*
 * Turns shared string references into files by passing them to the data source's pickFileFromUri.
 */
package ru.brivavia.domain.device

import io.reactivex.Single

import java.io.File

import javax.inject.Inject

import ru.brivavia.domain.base.SingleUseCase

class HandleFileFromSharing @Inject constructor(
    val fileDataSource: FileDataSource
) : SingleUseCase<List<File>, HandleFileFromSharing.Params>() {

    /**
     * The list is handed over as is.
     */
    class Params(val list: List<String>)

    /**
     * The data source's Single is returned with no added scheduling or error handling.
     */
    override fun execute(params: Params): Single<List<File>> {
        return fileDataSource.pickFileFromUri(params.list)
    }

}
