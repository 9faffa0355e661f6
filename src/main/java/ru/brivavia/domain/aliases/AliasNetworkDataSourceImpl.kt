/*
 * Looks up group, user and file aliases over the network by wrapping each AliasService call in
 * RestApi.prepareRequest and mapping the response down to what callers need. Group and user
 * lookups reduce the response to its numeric id. The file lookup returns the whole FileAlias,
 * subscribes on the io scheduler and logs the result without its token.
 */
package ru.brivavia.domain.aliases

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import ru.brivavia.data.alias.AliasService
import ru.brivavia.data.network.RestApi
import ru.brivavia.domain.network.response.group.GroupResponse
import ru.brivavia.domain.network.response.group.GroupsResponse
import ru.brivavia.domain.network.response.user.UserResponse

import timber.log.Timber

class AliasNetworkDataSourceImpl @Inject constructor() : AliasNetworkDataSource {

    /**
     * Built once per instance, so every call on this object shares one service.
     */
    private val aliasService = RestApi.createService(AliasService::class.java)

    override fun getGroupAlias(name: String): Single<Long> {
        return RestApi
                .prepareRequest(aliasService.getGroupAlias(name))
                .map(GroupResponse::group)
                .map(GroupsResponse.Group::id)
    }

    override fun getDudeAlias(name: String): Single<Long> {
        return RestApi
                .prepareRequest(aliasService.getDudeAlias(name))
                .map(UserResponse::user)
                .map(UserResponse.User::id)
    }

    override fun getFileAlias(fileId: String): Single<FileAlias> {
        return RestApi
                .prepareRequest(aliasService.getFileAlias(fileId))
                .subscribeOn(Schedulers.io())
                .map {
                    // The auth token is left out of the log
                    Timber.d("Log: getFileAlias fileId = $fileId - fileInfo = ${it.fileInfo.copy(token = null).toString()}")
                    // The emitted FileAlias still carries its token; only the logged copy has it
                    // set to null.
                    it.fileInfo
                }
    }
}
