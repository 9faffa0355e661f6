/*
 * Token payload whose properties Gson maps from snake_case JSON keys.
 */
package ru.brivavia.domain.network.response.auth

import com.google.gson.annotations.SerializedName

class TokenResponse(
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("user_id")
    val userId: Long?,
    @SerializedName("company_title")
    val companyTitle: String,
    @SerializedName("base_url")
    val baseUrl: String,
    @SerializedName("api_url")
    val apiUrl: String?,
)
