/*
 * Implements the file repository on top of the REST files service and the system DownloadManager,
 * covering uploads, document and resource listings, IP lookups, temporary links and downloads.
 * Most calls wrap a service request with RestApi.prepareRequest, turn the response into domain
 * models through the toModel extensions and subscribe on the io scheduler. Downloads do not go
 * through the REST service; they are handed to DownloadManager when the returned Completable is
 * subscribed.
 */
package ru.brivavia.data.files

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

import dagger.hilt.android.qualifiers.ApplicationContext

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.io.File

import javax.inject.Inject

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import ru.cherkizovo.R
import ru.brivavia.data.network.NetworkSettings
import ru.brivavia.data.network.RestApi
import ru.brivavia.data.network.services.FilesService
import ru.brivavia.domain.files.Category
import ru.brivavia.domain.files.Docs
import ru.brivavia.domain.files.DocumentType
import ru.brivavia.domain.files.FileInfo
import ru.brivavia.domain.files.FilesNetworkRepository
import ru.brivavia.domain.files.Resource
import ru.brivavia.domain.messenger.message.MessageFiles
import ru.brivavia.domain.network.response.files.FileResponse

import timber.log.Timber

class FilesNetworkRepositoryImpl @Inject constructor(
    val networkSettings: NetworkSettings,
    @ApplicationContext val context: Context
) : FilesNetworkRepository {

    /**
     * Built once per repository instance and shared by every request method below.
     */
    private val filesService = RestApi.createService(FilesService::class.java)
    /**
     * Obtained from the injected application context.
     */
    private val downloadManager =
        context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    /**
     * Uploads the listed files one after another and collects their server file info in input
     * order. Files that are missing on disk or zero bytes long are only logged and dropped, so the
     * result can be shorter than the input or even empty. Any failed upload fails the whole
     * Single.
     */
    override fun uploadFiles(filePaths: MessageFiles, isFromChat: Boolean): Single<List<FileInfo>> =
        Observable.fromIterable(filePaths.data)
            .filter {
                val file = File(it.url)
                val isCorrectFilePath = file.exists() && file.length() != 0L
                // The flag is negated for the log, so "is incorrect: true" marks a file that will
                // be skipped.
                Timber.i("Path: ${file.absolutePath}, is incorrect: ${!isCorrectFilePath}")
                isCorrectFilePath
            }
            .concatMap {
                val file = File(it.url)
                val filePart = MultipartBody.Part.createFormData(
                    MULTIPART_BODY_NAME,
                    file.name,
                    file.asRequestBody(MEDIA_TYPE_FILE)
                )
                // A video taken from a file goes to the chat video endpoint only when sending from
                // chat; the same video with isFromChat false uses the plain upload.
                val uploadFileRequest = if (it.isVideoFromFile && isFromChat) {
                    filesService.uploadChatVideo(filePart)
                } else {
                    filesService.uploadFile(filePart)
                }
                // singleOrError makes the upload fail if the service stream emits no response or
                // more than one.
                RestApi.prepareRequest(uploadFileRequest.singleOrError(), false).toObservable()
            }
            .map { it.fileInfo.toModel() }
            .toList()
            .toObservable()
            .singleOrError()
            .subscribeOn(Schedulers.io())

    /**
     * Plain upload of a ready-made part, returning the raw service responses without
     * prepareRequest.
     */
    override fun uploadFile(file: MultipartBody.Part): Observable<FileResponse> =
        filesService.uploadFile(file).subscribeOn(Schedulers.io())

    /**
     * Reads the entire response body as a string.
     */
    override fun getIp(url: String): Single<String> =
        filesService.getIp(url = url)
            .subscribeOn(Schedulers.io())
            .map { it.body()!!.string() }

    override fun getIpResolverUrl(): Single<String> =
        RestApi.prepareRequest(filesService.getIpResolverUrl()).subscribeOn(Schedulers.io()).map { it.data }

    /**
     * The optional folder, group and page are forwarded to the service unchanged, nulls included.
     */
    override fun getDocs(parentFolderId: Long?, groupId: Long?, page: Int?): Single<Docs> =
        RestApi.prepareRequest(filesService.getDocs(parentFolderId, groupId, page))
            .map { it.toModel() }
            .subscribeOn(Schedulers.io())

    /**
     * Takes the loadMoreUrl from an earlier Docs result to fetch the following page.
     */
    override fun getMoreDocs(loadMoreUrl: String): Single<Docs> =
        RestApi.prepareRequest(filesService.getMoreDocs(loadMoreUrl))
            .map { it.toModel() }
            .subscribeOn(Schedulers.io())

    override fun getReferences(): Single<List<Category>> =
        RestApi.prepareRequest(filesService.getReferences())
            .map { it.categories.map { category -> category.toModel() } }
            .subscribeOn(Schedulers.io())

    /**
     * Completes as soon as the request is queued, not when the download ends; the system then
     * saves the file under the public Downloads folder with the given filename.
     */
    override fun downloadFile(sourceUrl: String, filename: String): Completable =
        Completable
            .fromCallable {
                val request = DownloadManager.Request(Uri.parse(sourceUrl)).apply {
                    // Sends the full auth token when it is set and otherwise falls back to the
                    // limited token.
                    addRequestHeader(
                        "Authorization",
                        "OAuth ${networkSettings.authToken ?: networkSettings.limitedToken}"
                    )
                    setTitle(context.getString(R.string.file_download_download, filename))
                    allowScanningByMediaScanner()
                    // Keeps the system notification visible during the download and after it
                    // completes.
                    setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS, filename
                    )
                }

                downloadManager.enqueue(request)
            }
            .subscribeOn(Schedulers.io())

    override fun getNetworkDocs(parentFolderId: Long?, page: Int?): Single<Docs> =
        RestApi.prepareRequest(
            filesService.getDocs(
                null,
                null,
                page
            )
        )
            .map { it.toModel() }
            .subscribeOn(Schedulers.io())

    override fun getUserDocs(parentFolderId: Long?, userId: Long, page: Int?): Single<Docs> =
        RestApi.prepareRequest(
            filesService.getUserDocs(
                parentFolderId,
                userId,
                page
            )
        )
            .map { it.toModel() }
            .subscribeOn(Schedulers.io())

    /**
     * Each custom link becomes a URL-type Resource, and the fields that belong only to other
     * resource types are left null.
     */
    override fun getCustomLinks(page: Int): Single<List<Resource>> =
        RestApi.prepareRequest(filesService.getCustomLinks(page, 50))
            .map { it.data }
            .map { it.pages }
            .map { pages ->
                pages.map { response ->
                    Resource(
                        id = response.id,
                        resourceId = null,
                        type = DocumentType.URL,
                        title = response.title,
                        url = response.url,
                        grantType = null,
                        clientSecret = null,
                        code = null
                    )
                }
            }

    /**
     * ip may be null and is passed to the service as is.
     */
    override fun getTempLink(fileId: String, ip: String?): Single<String> =
        RestApi.prepareRequest(filesService.getTempLink(fileId, ip))
            .map { it.url }
            .subscribeOn(Schedulers.io())

    companion object {
        // Form field name under which each uploaded file part is sent.
        private const val MULTIPART_BODY_NAME = "attach"
        // Content type given to each file part's request body.
        private val MEDIA_TYPE_FILE = "multipart/form-data".toMediaType()
    }
}
