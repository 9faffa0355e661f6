package ru.brivavia.domain.deeplinks

import ru.brivavia.domain.base.UseCase

class GetFileUseCase(private val deeplinkDataSource: DeeplinkDataSource): UseCase<String, GetFileUseCase.Params> {

    class Params(val url: String)

    override fun execute(params: Params): String {
        /**
         * Expects a URL with ?fileId= and returns the raw text after it.
         */
        return deeplinkDataSource.getFile(params.url)
    }

}
