/*
 * Resolves an IP address string by chaining two repository calls, where the second call is fed by
 * the result of the first.
 */
package ru.brivavia.domain.files

import io.reactivex.Single

import javax.inject.Inject

import ru.brivavia.domain.base.SingleUseCase

class GetIp @Inject constructor(
    val filesNetworkRepository: FilesNetworkRepository
) : SingleUseCase<String, GetIp.Params>() {

    override fun execute(params: Params): Single<String> {
        return filesNetworkRepository.getIpResolverUrl()
            .flatMap {
                filesNetworkRepository.getIp(it)
            }
    }

    class Params
}
