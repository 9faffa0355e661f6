/*
 * Injectable use case that returns the device push switches from SettingsDataSource; its Void
 * parameter can only be null.
 */
package ru.brivavia.domain.settings.push

import io.reactivex.Single

import javax.inject.Inject

import ru.brivavia.domain.base.SingleUseCase

class GetAllSettingsUseCase @Inject constructor(
    private val settingsDataSource: SettingsDataSource
) : SingleUseCase<AllSettings, Void>() {

    override fun execute(params: Void?): Single<AllSettings> = settingsDataSource.getAllSettings()
}
