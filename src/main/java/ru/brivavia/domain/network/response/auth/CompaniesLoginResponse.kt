package ru.brivavia.domain.network.response.auth

import ru.brivavia.domain.network.response.BaseResponse

/**
 * The companies' networks a phone number belongs to.
 */
class CompaniesLoginResponse(val companies: List<Company>) : BaseResponse() {

    class Company(val title: String, val url: String)
}
