package ru.brivavia.domain.files

import ru.brivavia.domain.publications.AttachedWikiesShort
import ru.brivavia.domain.publications.Attachment

/**
 * One entry of a documents list. Which of folder, file and wiki is set follows documentType.
 */
data class Doc(
    val documentType: DocumentType,
    val folder: DocFolder?,
    val file: Attachment?,
    val wiki: AttachedWikiesShort?
)
