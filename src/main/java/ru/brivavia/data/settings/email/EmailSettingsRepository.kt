/*
 * Exposes the e-mail notification settings endpoints as domain data-source calls. getAllSettings
 * fetches through RestApi.prepareRequest and unwraps the response's data field. setAllSettings
 * posts the whole AllEmailSettings object and keeps only completion or error.
 */
package ru.brivavia.data.settings.email

import io.reactivex.Completable
import io.reactivex.Single
import ru.brivavia.data.network.RestApi
import ru.brivavia.domain.settings.email.AllEmailSettings
import ru.brivavia.domain.settings.email.EmailSettingsDataSource

class EmailSettingsRepository : EmailSettingsDataSource {

    private val emailSettingsService = RestApi.createService(EmailSettingsService::class.java)

    override fun getAllSettings(): Single<AllEmailSettings> {
        return RestApi.prepareRequest(
            emailSettingsService.getEmailSettings()
        )
            .map { it.data }
    }

    override fun setAllSettings(allSettings: AllEmailSettings): Completable {
        return Completable.fromSingle(
            RestApi.prepareRequest(
                emailSettingsService.setEmailSettings(allSettings)
            )
        )
    }
}
