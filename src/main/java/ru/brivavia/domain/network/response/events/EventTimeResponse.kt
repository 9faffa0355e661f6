/*
 * Response whose data is a java.util.ArrayList of YearEvents entries.
 */
package ru.brivavia.domain.network.response.events

import java.util.ArrayList

import ru.brivavia.domain.events.YearEvents
import ru.brivavia.domain.network.response.BaseResponse

class EventTimeResponse(
    val data: ArrayList<YearEvents>
) : BaseResponse()
