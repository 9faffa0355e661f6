/*
 * Response that wraps one Captcha, the picture and its answer url, in data.
 */
package ru.brivavia.domain.network.response.auth

import ru.brivavia.domain.network.response.BaseResponse

class CaptchaResponse(val data: Captcha) : BaseResponse()
