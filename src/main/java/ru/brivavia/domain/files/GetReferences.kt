/*
 * Loads the list of Category items from the repository; it takes no input, so the Void? params is
 * ignored.
 */
package ru.brivavia.domain.files

import io.reactivex.Single

import ru.brivavia.domain.base.SingleUseCase

class GetReferences(val filesNetworkRepository: FilesNetworkRepository) : SingleUseCase<List<Category>, Void?>() {

    override fun execute(params: Void?): Single<List<Category>> {
        return filesNetworkRepository.getReferences()
    }
}
