package ru.brivavia.domain.network.response.auth

import com.google.gson.annotations.SerializedName

/**
 * The confirmed phone of a SNILS registration or password reset: the hash to send with the new
 * password, and the rules the password must follow.
 */
class ConfirmSnilsRegistration(
    val hash: String,
    @SerializedName("password_settings")
    val passwordSettings: PasswordSettings
) : BaseAuthResponse()
