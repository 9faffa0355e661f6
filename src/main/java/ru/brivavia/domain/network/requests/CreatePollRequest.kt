/*
 * Body for a new poll. The options go as one string in questionOptions; allowUserAddOption may be
 * null, while isAnon and useMultipleChoice must always be set. Group and file ids are optional.
 */
package ru.brivavia.domain.network.requests

import com.google.gson.annotations.SerializedName

class CreatePollRequest(
    val title: String,
    @SerializedName("question_options")
    val questionOptions: String,
    @SerializedName("group_id")
    val groupId: Long?,
    @SerializedName("allow_user_add_option")
    val allowUserAddOption: Boolean?,
    @SerializedName("file_ids")
    val fileIds: List<String>?,
    @SerializedName("is_anon")
    val isAnon: Boolean,
    @SerializedName("use_multiple_choice")
    val useMultipleChoice: Boolean
)
