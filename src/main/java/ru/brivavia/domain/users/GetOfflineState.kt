/*
 * A use case with no parameters that returns the saved State from
 * StateDataSource.getOfflineState().
 */
package ru.brivavia.domain.users

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class GetOfflineState(private val stateDataSource: StateDataSource) : SingleUseCase<State, Void?>() {

    override fun execute(params: Void?): Single<State> = stateDataSource.getOfflineState()
}
