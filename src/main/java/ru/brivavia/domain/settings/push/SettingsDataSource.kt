/*
 * Reads and writes the device push switches only as one whole AllSettings.
 */
package ru.brivavia.domain.settings.push

import io.reactivex.Completable
import io.reactivex.Single

interface SettingsDataSource {
    fun getAllSettings(): Single<AllSettings>
    fun setAllSettings(allSettings: AllSettings): Completable
}
