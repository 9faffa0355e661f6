package ru.brivavia.domain.network.response.user

import com.google.gson.annotations.SerializedName

/**
 * Links to the user agreement and the privacy policy, and the network's pages for feedback and for a
 * forgotten password.
 */
class UsageAgreement(
    @SerializedName("user_agreement")
    val userAgreement: String?,
    val policy: String?,
    val feedback: String?,
    @SerializedName("restore_password")
    val restorePassword: String?
)
