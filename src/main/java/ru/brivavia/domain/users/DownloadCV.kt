package ru.brivavia.domain.users

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

/**
 * Emits the user's CV as a base64 PDF.
 */
class DownloadCV(private val usersDataSource: UsersDataSource) : SingleUseCase<String, DownloadCV.Params>() {

    override fun execute(params: Params): Single<String> = usersDataSource.downloadCV(params.userId)

    class Params(val userId: Long)
}
