/*
 * Retrofit declarations for looking up a user, a file and a group by GET request. Each returns a
 * Single of its typed response and sends the same fixed custom header.
 */
package ru.brivavia.data.alias

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query
import ru.brivavia.domain.network.response.FileAliasResponse
import ru.brivavia.domain.network.response.group.GroupResponse
import ru.brivavia.domain.network.response.user.UserResponse

/**
 * сервис для получения  по alias объекта
 */
interface AliasService {
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @GET("api/v3/users/alias")
    fun getDudeAlias(@Query("alias") alias: String): Single<UserResponse>

    /**
     * Despite the parameter name, the value is sent as the file_id query parameter.
     */
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @GET("api/v3/Files/Details_by_id")
    fun getFileAlias(@Query("file_id") alias: String): Single<FileAliasResponse>

    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    @GET("api/v3/groups/alias")
    fun getGroupAlias(@Query("alias") alias: String): Single<GroupResponse>
}
