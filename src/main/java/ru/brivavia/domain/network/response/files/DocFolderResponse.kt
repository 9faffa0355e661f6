/*
 * Folder part of a document entry, with folder_id mapped to folderId.
 */
package ru.brivavia.domain.network.response.files

import com.google.gson.annotations.SerializedName

class DocFolderResponse(
    val title: String,
    @SerializedName("folder_id")
    val folderId: Long
)
