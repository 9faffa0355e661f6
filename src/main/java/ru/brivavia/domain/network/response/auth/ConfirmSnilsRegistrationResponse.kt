/*
 * Response that wraps a ConfirmSnilsRegistration, the hash and password rules, in data.
 */
package ru.brivavia.domain.network.response.auth

import ru.brivavia.domain.network.response.BaseResponse

class ConfirmSnilsRegistrationResponse(val data: ConfirmSnilsRegistration) : BaseResponse()
