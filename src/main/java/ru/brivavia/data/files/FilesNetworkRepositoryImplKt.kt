/*
 * Converts files API response objects into domain models field by field, recursing into nested
 * lists and optional parts. Type strings are parsed into DocumentType, and a result that is not
 * recognised makes the conversion throw.
 */
package ru.brivavia.data.files

import ru.brivavia.data.publications.toModel
import ru.brivavia.domain.files.Category
import ru.brivavia.domain.files.Doc
import ru.brivavia.domain.files.DocFolder
import ru.brivavia.domain.files.Docs
import ru.brivavia.domain.files.DocumentType
import ru.brivavia.domain.files.FileInfo
import ru.brivavia.domain.files.Resource
import ru.brivavia.domain.network.response.files.CategoryResponse
import ru.brivavia.domain.network.response.files.DocFolderResponse
import ru.brivavia.domain.network.response.files.DocResponse
import ru.brivavia.domain.network.response.files.DocsResponse
import ru.brivavia.domain.network.response.files.FileResponse
import ru.brivavia.domain.network.response.files.ResourceResponse

fun FileResponse.FileInfoResponse.toModel() = FileInfo(
    id = id,
    title = title,
    extension = extension,
    size = size
)

/**
 * Maps each entry and keeps loadMoreUrl, so the next page can be requested from the result.
 */
fun DocsResponse.toModel() = Docs(
    parentFolderId = parentFolderId,
    docs = docs.map { it.toModel() },
    loadMoreUrl = loadMoreUrl
)

/**
 * If DocumentType.parse returns null, the non-null assertion throws a NullPointerException and
 * aborts mapping of the whole enclosing Docs list; an absent folder, wiki or file stays null.
 */
fun DocResponse.toModel() = Doc(
    documentType = DocumentType.parse(documentType)!!,
    folder = folder?.toModel(),
    wiki = wiki?.toModel(),
    file = file?.toModel()
)

fun DocFolderResponse.toModel() = DocFolder(
    title = title,
    folderId = folderId
)

/**
 * Reduces the temporary link response to its url alone.
 */
fun TempLinkResponse.toModel(): String = url

fun CategoryResponse.toModel() = Category(
    id = id,
    title = title,
    resources = resources.map { it.toModel() }
)

/**
 * As with DocResponse, a type that parses to null throws here and fails the entire Category
 * conversion.
 */
fun ResourceResponse.toModel() = Resource(
    id = id,
    resourceId = resourceId,
    type = DocumentType.parse(type)!!,
    title = title,
    url = url,
    grantType = grantType,
    clientSecret = clientSecret,
    code = code
)
