/*
 * Response that wraps a State object from the users package in data.
 */
package ru.brivavia.domain.network.response.state

import ru.brivavia.domain.network.response.BaseResponse
import ru.brivavia.domain.users.State

class StateResponse(val data: State) : BaseResponse()
