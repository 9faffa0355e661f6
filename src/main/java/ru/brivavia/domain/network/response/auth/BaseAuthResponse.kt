package ru.brivavia.domain.network.response.auth

import com.google.gson.annotations.SerializedName
import ru.brivavia.domain.network.response.BaseResponse

/**
 * A sign-in step's reply: the next step the server asks for and the url to send it to. A
 * "start_login_user" step may ask for a new app token, fetched from get_new_app_token_url; a
 * "confirm_email" step carries the confirmation_hash.
 */
open class BaseAuthResponse : BaseResponse() {
    @SerializedName("next_step")
    var nextStep: String? = null
    lateinit var url: String
    @SerializedName("get_new_app_token")
    var getNewAppToken = false
    @SerializedName("get_new_app_token_url")
    var getNewAppTokenUrl: String? = null
    @SerializedName("confirmation_hash")
    var confirmationHash: String? = null
}
