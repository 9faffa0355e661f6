package ru.brivavia.domain.network.response

/**
 * data holds the CV as a base64 PDF.
 */
class ResumeResponse(val data: String) : BaseResponse()
