package ru.brivavia.domain.deeplinks

import java.io.UnsupportedEncodingException
import ru.brivavia.domain.base.UseCase

class GetDudeUseCase(private val deeplinkDataSource: DeeplinkDataSource): UseCase<String, GetDudeUseCase.Params> {

    class Params(val url: String)

    @Throws(UnsupportedEncodingException::class)
    override fun execute(params: Params): String {
        /**
         * Can throw UnsupportedEncodingException, which getDude declares because it decodes the
         * name.
         */
        return deeplinkDataSource.getDude(params.url)
    }

}
