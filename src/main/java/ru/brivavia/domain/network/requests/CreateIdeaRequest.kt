/*
 * Body for an idea with title, problem, solution and results; group and file ids are optional.
 */
package ru.brivavia.domain.network.requests

import com.google.gson.annotations.SerializedName

class CreateIdeaRequest(
    val title: String,
    val problem: String,
    val solution: String,
    val results: String,
    @SerializedName("group_id")
    val groupId: Long?,
    @SerializedName("file_ids")
    val fileIds: List<String>?
)
