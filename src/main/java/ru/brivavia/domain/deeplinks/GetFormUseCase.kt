package ru.brivavia.domain.deeplinks

import ru.brivavia.domain.base.UseCase

class GetFormUseCase(private val deeplinkDataSource: DeeplinkDataSource): UseCase<Long, GetFormUseCase.Params> {

    class Params(val url: String)

    override fun execute(params: Params): Long {
        /**
         * Throws NumberFormatException when the form id is not a whole number.
         */
        return deeplinkDataSource.getForm(params.url)
    }

}
