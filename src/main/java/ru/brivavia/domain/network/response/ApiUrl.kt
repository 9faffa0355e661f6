package ru.brivavia.domain.network.response

/**
 * data holds the chat API URL.
 */
class ApiUrl(val data: String) : BaseResponse()
