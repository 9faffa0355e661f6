/*
 * Network contract for files and documents: uploading chat or post files, paging through document
 * folders of the network, a group or a user, reading reference categories and custom links, and
 * getting links for downloading.
 */
package ru.brivavia.domain.files

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

import okhttp3.MultipartBody

import ru.brivavia.domain.messenger.message.MessageFiles
import ru.brivavia.domain.network.response.files.FileResponse

interface FilesNetworkRepository {
    fun uploadFiles(filePaths: MessageFiles, isFromChat: Boolean): Single<List<FileInfo>>
    fun uploadFile(file: MultipartBody.Part): Observable<FileResponse>
    fun getIp(url: String): Single<String>
    fun getIpResolverUrl(): Single<String>
    fun getDocs(parentFolderId: Long?, groupId: Long?, page: Int?): Single<Docs>
    /**
     * Takes the loadMoreUrl from an earlier Docs page and returns the page it points to.
     */
    fun getMoreDocs(loadMoreUrl: String): Single<Docs>
    fun getReferences(): Single<List<Category>>
    /**
     * Completes once the download is queued, not when the file has arrived.
     */
    fun downloadFile(sourceUrl: String, filename: String): Completable
    fun getNetworkDocs(parentFolderId: Long?, page: Int?): Single<Docs>
    fun getUserDocs(parentFolderId: Long?, userId: Long, page: Int?): Single<Docs>
    fun getCustomLinks(page: Int): Single<List<Resource>>
    /**
     * ip may be null.
     */
    fun getTempLink(fileId: String, ip: String?): Single<String>
}
