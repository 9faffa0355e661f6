/*
 * Sends a comment on a post through the network gateway, but only once LocalDataSource.myUser()
 * emits. The user value itself is unused. An error from myUser() fails the call before anything is
 * sent.
 */
package ru.brivavia.domain.publications

import io.reactivex.Completable
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.base.CompletableUseCase
import ru.brivavia.domain.files.FileInfo

class SendPublicationComment constructor(
        private val networkGateway: PublicationsNetworkGateway,
        private val localDataSource: LocalDataSource
) : CompletableUseCase<SendPublicationComment.Params>() {
    override fun execute(params: Params): Completable =
            localDataSource.myUser().flatMapCompletable {
                networkGateway.sendPublicationComment(
                        params.postId,
                        params.text,
                        params.filesInfo?.map { it.id }
                )
            }

    class Params(val postId: Long, val text: String, val filesInfo: List<FileInfo>?)
}
