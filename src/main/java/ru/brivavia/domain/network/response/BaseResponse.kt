package ru.brivavia.domain.network.response

/**
 * What every server reply carries: its status, "ok" when the request succeeded.
 */
open class BaseResponse {
    var status: String? = null

    fun isSuccessful() = status == "ok"
}
