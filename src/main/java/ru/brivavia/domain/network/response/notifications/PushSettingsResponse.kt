/*
 * Response that wraps PushSettings under the settings key.
 */
package ru.brivavia.domain.network.response.notifications

import ru.brivavia.domain.network.response.BaseResponse
import ru.brivavia.domain.notifications.PushSettings

class PushSettingsResponse(
    val settings: PushSettings
) : BaseResponse()
