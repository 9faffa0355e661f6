package ru.brivavia.domain.network.response.auth

import ru.brivavia.domain.network.response.BaseResponse

/**
 * The network at an address: its servers and its home (where logins and passwords are checked).
 */
class NetworkInfoResponse(val network: Network) : BaseResponse()
