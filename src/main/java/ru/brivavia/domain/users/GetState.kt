/*
 * Returns the State from StateDataSource.getState(), which is what GetOfflineState later reads
 * back.
 */
package ru.brivavia.domain.users

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class GetState(private val stateDataSource: StateDataSource) : SingleUseCase<State, Void?>() {

    override fun execute(params: Void?): Single<State> = stateDataSource.getState()
}
