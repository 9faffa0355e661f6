/*
 * Response that wraps every email setting, as AllEmailSettings, in data.
 */
package ru.brivavia.domain.network.response.settings

import ru.brivavia.domain.network.response.BaseResponse
import ru.brivavia.domain.settings.email.AllEmailSettings

class EmailSettingsResponse(
    val data: AllEmailSettings
) : BaseResponse()
