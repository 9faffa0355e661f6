package ru.brivavia.domain.network.response.files

import com.google.gson.annotations.SerializedName

import ru.brivavia.domain.network.response.publications.AttachedWikiesShortResponse
import ru.brivavia.domain.network.response.publications.AttachmentResponse

/**
 * documentType names the kind ("Folder", "File" or "Wiki"); the matching one of folder, file and
 * wiki is set.
 */
class DocResponse(
    @SerializedName("document_type")
    val documentType: String,
    val folder: DocFolderResponse?,
    val file: AttachmentResponse?,
    val wiki: AttachedWikiesShortResponse?
)
