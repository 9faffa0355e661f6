/*
 * Holds a nullable code and uid, matched to JSON keys by name.
 */
package ru.brivavia.domain.network.response.auth

class HomeCodeResponse(
    val code: String?,
    val uid: String?,
) : BaseAuthResponse()
