package ru.brivavia.domain.network.response.agreement

import com.google.gson.annotations.SerializedName
import ru.brivavia.domain.network.response.BaseResponse

/**
 * The usage agreement; accept_url is where accepting it is sent.
 */
class UsageRulesResponse(
    @SerializedName("agreement_title")
    val agreementTitle: String,
    @SerializedName("agreement_text")
    val agreementText: String,
    @SerializedName("accept_url")
    val acceptUrl: String
) : BaseResponse()
