/*
 * Search reply as received, where search_results wraps six groups of network-layer types, each
 * made of items plus a total count. It runs parallel to the domain-level SearchResults.
 */
package ru.brivavia.domain.network.response.search

import com.google.gson.annotations.SerializedName
import ru.brivavia.domain.network.response.BaseResponse
import ru.brivavia.domain.network.response.group.GroupsResponse
import ru.brivavia.domain.network.response.publications.AttachedWikiesShortResponse
import ru.brivavia.domain.network.response.publications.AttachmentResponse
import ru.brivavia.domain.network.response.publications.PostResponse
import ru.brivavia.domain.network.response.topics.TopicsResponse
import ru.brivavia.domain.network.response.user.UserResponse

/**
 * Only this outer class extends BaseResponse, and the group classes are plain holders.
 */
class SearchResultsResponse(
    @SerializedName("search_results")
    val searchResults: RawSearchResults
) : BaseResponse()

/**
 * Each group holds the found items and the total count found, which may exceed the items sent.
 */
class RawSearchResults(
    val users: RawUserResults,
    @SerializedName("user_items")
    val userItems: RawUserItemResults,
    val groups: RawGroupResults,
    val tags: RawTagResults,
    val wikies: RawWikiResults,
    val files: RawFileResults
)

/**
 * Found users in the full UserResponse.User shape.
 */
class RawUserResults(val items: List<UserResponse.User>, val count: Int)

/**
 * Publications found.
 */
class RawUserItemResults(val items: List<PostResponse>, val count: Int)

/**
 * Found groups in the GroupsResponse.Group shape.
 */
class RawGroupResults(val items: List<GroupsResponse.Group>, val count: Int)

/**
 * Found tags, using TopicsResponse.Topic from the topics package, not
 * PostResponse.TopicShortResponse.
 */
class RawTagResults(val items: List<TopicsResponse.Topic>, val count: Int)

/**
 * Found wikis in the short AttachedWikiesShortResponse form.
 */
class RawWikiResults(val items: List<AttachedWikiesShortResponse>, val count: Int)

/**
 * Found files as AttachmentResponse entries, the same shape used for post attachments.
 */
class RawFileResults(val items: List<AttachmentResponse>, val count: Int)
