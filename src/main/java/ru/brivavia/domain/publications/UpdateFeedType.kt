/*
 * Completable use case that passes the feedType string unchanged to
 * PublicationsNetworkGateway.updateFeedType and completes or fails with it.
 */
package ru.brivavia.domain.publications

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase

class UpdateFeedType constructor(private val networkGateway: PublicationsNetworkGateway) : CompletableUseCase<UpdateFeedType.Params>() {
    override fun execute(params: Params): Completable =
        networkGateway.updateFeedType(params.feedType)

    class Params(val feedType: String)
}
