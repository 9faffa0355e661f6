/*
 * Response that wraps a ConfirmLoginResponse in data for the SNILS login confirmation step.
 */
package ru.brivavia.domain.network.response.auth

import ru.brivavia.domain.network.response.BaseResponse

class SnilsConfirmLoginResponse(val data: ConfirmLoginResponse) : BaseResponse()
