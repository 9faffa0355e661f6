/*
 * Response that wraps the UsageAgreement links in data.
 */
package ru.brivavia.domain.network.response.user

import ru.brivavia.domain.network.response.BaseResponse

class UsageAgreementResponse(val data: UsageAgreement) : BaseResponse()
