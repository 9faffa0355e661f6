package ru.brivavia.domain.network.response.currency

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * One wallet operation; type "accrual" adds amount, any other type takes it away. senderId 0 means
 * no sender.
 */
class Transaction(
    @SerializedName("sender_id")
    val senderId: Long,
    @SerializedName("sender_name")
    val senderName: String?,
    @SerializedName("sender_photo")
    val senderPhoto: String?,
    val type: String,
    val amount: Int,
    @SerializedName("badge_icon")
    val badgeIcon: String?,
    val description: String?,
    @SerializedName("creation_date")
    val creationDate: Date
)
