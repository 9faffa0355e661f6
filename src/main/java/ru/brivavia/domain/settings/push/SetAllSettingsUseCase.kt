/*
 * Copies the four push switches from Params into an AllSettings and saves it through
 * setAllSettings.
 */
package ru.brivavia.domain.settings.push

import io.reactivex.Completable

import ru.brivavia.domain.base.CompletableUseCase

class SetAllSettingsUseCase(
    private val settingsDataSource: SettingsDataSource
) : CompletableUseCase<SetAllSettingsUseCase.Params>() {

    class Params(
        val isPushEnabled: Boolean,
        val isVibrationEnabled: Boolean,
        val isSoundEnabled: Boolean,
        val isLEDEnabled: Boolean
    )

    /**
     * The arguments are positional in AllSettings' order: push, vibration, sound, LED. Swapping
     * two of them would still compile.
     */
    override fun execute(params: Params): Completable = settingsDataSource.setAllSettings(
        AllSettings(params.isPushEnabled, params.isVibrationEnabled, params.isSoundEnabled, params.isLEDEnabled)
    )
}
