package ru.brivavia.domain.network.response.announcements

import com.google.gson.annotations.SerializedName

/**
 * The announcements of one group, or of the whole network when groupDetail is null.
 */
class AnnouncementSource(
    @SerializedName("group_detail")
    val groupDetail: GroupDetail?,
    val announcements: List<Announcement>
) {

    class GroupDetail(
        val title: String?,
        @SerializedName("large_url")
        val largeUrl: String?
    )
}
