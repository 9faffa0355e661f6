/*
 * Declares Retrofit endpoints for file upload and download, document listings, temporary links,
 * client IP lookup and link catalogs. The two uploads return an Observable that emits one
 * FileResponse; the other calls return a Single. Calls with an @Url argument go to the caller's
 * address instead of a fixed path. getIp is the only call without the CUSTOM_TOKEN_KEY header.
 */
package ru.brivavia.data.network.services

import io.reactivex.Observable
import io.reactivex.Single
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url
import ru.brivavia.data.files.TempLinkResponse
import ru.brivavia.domain.network.response.files.CategoriesResponse
import ru.brivavia.domain.network.response.files.CustomPagesResponse
import ru.brivavia.domain.network.response.files.DocsResponse
import ru.brivavia.domain.network.response.files.FileResponse
import ru.brivavia.domain.network.response.files.IpResolverResponse

interface FilesService {

    @POST("api/v2/files/upload_file")
    @Multipart
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun uploadFile(@Part file: MultipartBody.Part): Observable<FileResponse>

    @POST("api/v3/videos/upload")
    @Multipart
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun uploadChatVideo(@Part file: MultipartBody.Part): Observable<FileResponse>

    @Streaming
    @GET
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun downloadFile(@Url downloadUrl: String): Single<Response<ResponseBody>>

    /**
     * A null parent_folder_id, group_id or page is omitted from the query, so callers can send any
     * subset of these filters.
     */
    @GET("api/v3/files/all_docs")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getDocs(
        @Query(
            "parent_folder_id"
        ) parentFolderId: Long?,
        @Query("group_id") groupId: Long?,
        @Query("page") page: Int?
    ): Single<DocsResponse>

    @GET
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getMoreDocs(@Url url: String): Single<DocsResponse>

    /**
     * Returns the raw Response so the caller can read the body text itself.
     */
    @GET
    fun getIp(@Url url: String): Single<Response<ResponseBody>>

    @GET("api/v3/settings/ip_resolver_url")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getIpResolverUrl(): Single<IpResolverResponse>

    /**
     * file_id is always sent; a null ip drops the ip parameter.
     */
    @GET("api/v2/templink/getlink")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getTempLink(@Query("file_id") fileId: String, @Query("ip") ip: String?): Single<TempLinkResponse>

    @GET("api/v3/files/docs_by_user_id")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getUserDocs(
        @Query(
            "parent_folder_id"
        ) parentFolderId: Long?,
        @Query("user_id") userId: Long,
        @Query("page") page: Int?
    ): Single<DocsResponse>

    @GET("api/v2/MobileIntranet/FavoritesJson")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getReferences(): Single<CategoriesResponse>

    @GET("api/v2/MobileIntranet/custom_pages")
    @Headers("CUSTOM_TOKEN_KEY:DUMB_VALUE")
    fun getCustomLinks(
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int
    ): Single<CustomPagesResponse>
}
