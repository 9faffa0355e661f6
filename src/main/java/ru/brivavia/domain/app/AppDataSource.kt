/*
 * Contract for loading an App by its string alias.
 */
package ru.brivavia.domain.app

import io.reactivex.Single

import ru.brivavia.domain.network.response.app.App

interface AppDataSource {

    fun getAppByAlias(id: String): Single<App>
}
