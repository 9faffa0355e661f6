package ru.brivavia.domain.files

/**
 * One page of documents. A null loadMoreUrl means this is the last page.
 */
data class Docs(
    val parentFolderId: Long?,
    val docs: List<Doc>,
    val loadMoreUrl: String?
)
