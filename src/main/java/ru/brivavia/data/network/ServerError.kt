package ru.brivavia.data.network

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import retrofit2.HttpException

/**
 * An error the server explained: [messages] maps each error code to its text.
 */
class ServerError(val messages: Map<String, String?>?) : Exception(messages?.values?.firstOrNull())

/**
 * The body of a failed request: {"error": code, "error_description": text}, plus "captcha_url"
 * when the server wants a captcha solved first.
 */
private class ErrorBody(
    val error: String?,
    @SerializedName("error_description")
    val errorDescription: String?,
    @SerializedName("captcha_url")
    val captchaUrl: String?
)

private const val CAPTCHA = "captcha"

/**
 * The ServerError of a failed request whose body the server wrote, or null for any other error.
 */
internal fun Throwable.toServerError(): ServerError? {
    val body = (this as? HttpException)?.response()?.errorBody()?.string() ?: return null
    val error = try {
        Gson().fromJson(body, ErrorBody::class.java)
    } catch (e: RuntimeException) {
        null
    }
    return when {
        error?.captchaUrl != null -> ServerError(mapOf(CAPTCHA to error.captchaUrl))
        error?.error != null -> ServerError(mapOf(error.error to error.errorDescription))
        else -> null
    }
}

fun Throwable.isCaptchaError() = this is ServerError && messages?.containsKey(CAPTCHA) == true

/**
 * The page of the captcha to solve; empty unless [isCaptchaError].
 */
fun Throwable.getCaptchaUrl(): String = (this as? ServerError)?.messages?.get(CAPTCHA).orEmpty()

/**
 * This error as the screens show it: a [ServerError] as it is, any other failure under its own message.
 */
fun Throwable.asServerError(): ServerError = this as? ServerError ?: ServerError(mapOf("default" to message))
