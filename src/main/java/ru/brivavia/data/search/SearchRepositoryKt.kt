/*
 * Converts raw search result groups into domain result containers. Each converter maps every item
 * with the per-entity toModel extension imported from the other data packages and copies the
 * group's count. Files and wikis have no converter of their own. Their raw items are wrapped in a
 * DocResponse tagged "File" or "Wiki" and then converted as documents, so both end up as
 * DocResults.
 */
@file:JvmName("SearchRepositoryKt")

package ru.brivavia.data.search

import ru.brivavia.data.files.toModel
import ru.brivavia.data.group.toModel
import ru.brivavia.data.publications.toModel
import ru.brivavia.data.topics.toModel
import ru.brivavia.data.users.toModel
import ru.brivavia.domain.network.response.files.DocResponse
import ru.brivavia.domain.network.response.search.DocResults
import ru.brivavia.domain.network.response.search.GroupResults
import ru.brivavia.domain.network.response.search.RawFileResults
import ru.brivavia.domain.network.response.search.RawGroupResults
import ru.brivavia.domain.network.response.search.RawTagResults
import ru.brivavia.domain.network.response.search.RawUserItemResults
import ru.brivavia.domain.network.response.search.RawUserResults
import ru.brivavia.domain.network.response.search.RawWikiResults
import ru.brivavia.domain.network.response.search.TagResults
import ru.brivavia.domain.network.response.search.UserItemResults
import ru.brivavia.domain.network.response.search.UserResults

fun RawUserItemResults.toModel(): UserItemResults {
    // count is passed through as received and is not recomputed from items.size.
    return UserItemResults(items.map { it.toModel() }, count)
}

fun RawUserResults.toModel(): UserResults {
    return UserResults(items.map { it.toModel() }, count)
}

fun RawGroupResults.toModel(): GroupResults {
    return GroupResults(items.map { it.toModel() }, count)
}

fun RawTagResults.toModel(): TagResults {
    return TagResults(items.map { it.toModel() }, count)
}

fun RawFileResults.toModel(): DocResults {
    // The raw file item fills the third DocResponse slot and the other two slots are null. The
    // wiki converter below uses the fourth slot instead, so each tag is paired with the slot that
    // holds its item.
    return DocResults(items.map { DocResponse("File" , null, it, null).toModel() }, count)
}

fun RawWikiResults.toModel(): DocResults {
    return DocResults(items.map { DocResponse("Wiki", null,null, it).toModel() }, count)
}
