package ru.brivavia.domain.notifications

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class GetPushSettingsUseCase(private val networkGateway: NotificationsDataSource) : SingleUseCase<PushSettings, GetPushSettingsUseCase.Params>() {

    override fun execute(params: Params?): Single<PushSettings> = networkGateway.getPushSettings()
    class Params
}
