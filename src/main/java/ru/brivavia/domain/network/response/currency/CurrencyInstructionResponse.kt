/*
 * Response that wraps a CurrencyInstruction, whose text is HTML, in data.
 */
package ru.brivavia.domain.network.response.currency

import ru.brivavia.domain.network.response.BaseResponse

class CurrencyInstructionResponse(val data: CurrencyInstruction) : BaseResponse()
