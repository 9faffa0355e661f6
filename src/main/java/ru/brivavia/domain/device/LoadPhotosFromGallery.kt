/*
 * Fetches gallery photo entries as strings through the data source's loadPhotoFromGallery.
 */
package ru.brivavia.domain.device

import io.reactivex.Single

import javax.inject.Inject

import ru.brivavia.domain.base.SingleUseCase

class LoadPhotosFromGallery @Inject constructor(
        val photoDataSource: PhotoDataSource
) : SingleUseCase<List<String>, Void?>() {

    /**
     * Params is never read, so callers may pass null.
     */
    override fun execute(params: Void?): Single<List<String>> {
        return photoDataSource.loadPhotoFromGallery()
    }
}
