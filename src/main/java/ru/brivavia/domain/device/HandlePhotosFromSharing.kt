/*
 * Turns shared photo references into files by passing them to the data source's handlePhotoUri.
 */
package ru.brivavia.domain.device

import io.reactivex.Single

import java.io.File

import javax.inject.Inject

import ru.brivavia.domain.base.SingleUseCase

class HandlePhotosFromSharing @Inject constructor(
        val photoDataSource: PhotoDataSource
) : SingleUseCase<List<File>, HandlePhotosFromSharing.Params>() {

    /**
     * The array list is handed over as is.
     */
    class Params(val array: List<String>)

    /**
     * The data source's Single is returned with no added scheduling or error handling.
     */
    override fun execute(params: Params): Single<List<File>> {
        return photoDataSource.handlePhotoUri(params.array)
    }

}
