/*
 * Reads the stored post start request type as an Int from the data source; callers pass null as
 * params.
 */
package ru.brivavia.domain.publications

import io.reactivex.Single
import ru.brivavia.domain.base.SingleUseCase

class GetPostStartRequestType(private val repository: PublicationsDataSource) :
    SingleUseCase<Int, Void?>() {

    override fun execute(params: Void?): Single<Int> = repository.getPostStartRequestType()

}
