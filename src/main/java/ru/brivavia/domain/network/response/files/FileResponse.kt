/*
 * Response that wraps file metadata under the file_info key.
 */
package ru.brivavia.domain.network.response.files

import com.google.gson.annotations.SerializedName

import ru.brivavia.domain.network.response.BaseResponse

class FileResponse(
    @SerializedName("file_info")
    val fileInfo: FileInfoResponse
) : BaseResponse() {

    /**
     * The string id is required, while title, extension and the Long size may each be null.
     */
    class FileInfoResponse(
        val id: String,
        val title: String?,
        val extension: String?,
        val size: Long?
    )
}
