/*
 * A use case with no parameters that returns the photolayer list straight from
 * UsersDataSource.getAvailablePhotolayers().
 */
package ru.brivavia.domain.users

import io.reactivex.Single
import ru.brivavia.domain.network.response.Photolayer
import ru.brivavia.domain.base.SingleUseCase

class GetAvailablePhotolayers(private val usersDataSource: UsersDataSource) : SingleUseCase<List<Photolayer>, Void?>() {

    override fun execute(params: Void?): Single<List<Photolayer>> = usersDataSource.getAvailablePhotolayers()
}
