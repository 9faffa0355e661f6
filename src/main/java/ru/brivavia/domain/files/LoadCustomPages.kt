/*
 * Loads one page of Resource items from the repository's getCustomLinks; the field named
 * linksNetworkGateway holds the FilesNetworkRepository.
 */
package ru.brivavia.domain.files

import io.reactivex.Single

import ru.brivavia.domain.base.SingleUseCase

class LoadCustomPages(val linksNetworkGateway: FilesNetworkRepository) : SingleUseCase<List<Resource>, LoadCustomPages.Params>() {

    class Params(val page: Int)

    override fun execute(params: Params): Single<List<Resource>> {
        return linksNetworkGateway.getCustomLinks(params.page)
    }
}
