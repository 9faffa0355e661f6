/*
 * Response that wraps a BigUser under the user key.
 */
package ru.brivavia.domain.network.response.user

import ru.brivavia.domain.network.response.BaseResponse
import ru.brivavia.domain.users.BigUser

class BigUserResponse(val user: BigUser) : BaseResponse()
