package ru.brivavia.domain.network.response.user

import com.google.gson.annotations.SerializedName

/**
 * Links to the user agreement and the privacy policy.
 */
class UsageAgreement(
    @SerializedName("user_agreement")
    val userAgreement: String?,
    val policy: String?
)
