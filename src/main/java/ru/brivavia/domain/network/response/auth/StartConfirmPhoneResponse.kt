package ru.brivavia.domain.network.response.auth

import com.google.gson.annotations.SerializedName
import ru.brivavia.domain.network.response.BaseResponse

/**
 * The id of the code sent to the phone, to send back with the code.
 */
class StartConfirmPhoneResponse(
    @SerializedName("confirmation_id")
    val confirmationId: String
) : BaseResponse()
