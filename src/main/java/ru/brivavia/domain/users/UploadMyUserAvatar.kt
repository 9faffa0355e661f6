/*
 * Uploads the current user's avatar by handing the file path straight to UsersDataSource; the
 * returned Completable is the upload.
 */
package ru.brivavia.domain.users

import io.reactivex.Completable
import ru.brivavia.domain.base.CompletableUseCase

class UploadMyUserAvatar(private val usersDataSource: UsersDataSource) : CompletableUseCase<UploadMyUserAvatar.Params>() {

    override fun execute(params: Params): Completable = usersDataSource.uploadMyUserAvatar(params.filePath)

    class Params(val filePath: String)
}
