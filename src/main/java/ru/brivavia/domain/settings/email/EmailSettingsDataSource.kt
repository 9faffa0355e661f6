/*
 * Reads and writes the email settings only as one whole object; this interface offers no partial
 * update.
 */
package ru.brivavia.domain.settings.email

import io.reactivex.Completable
import io.reactivex.Single

interface EmailSettingsDataSource {
    fun getAllSettings(): Single<AllEmailSettings>
    fun setAllSettings(allSettings: AllEmailSettings): Completable
}
