/*
 * A use case with no parameters that returns the email settings exactly as getAllSettings emits
 * them, with no change in between.
 */
package ru.brivavia.domain.settings.email

import io.reactivex.Single

import ru.brivavia.domain.base.SingleUseCase

class GetEmailSettingsUseCase(
    private val emailSettingsDataSource: EmailSettingsDataSource
) : SingleUseCase<AllEmailSettings, Void?>() {

    override fun execute(params: Void?): Single<AllEmailSettings> = emailSettingsDataSource.getAllSettings()
}
