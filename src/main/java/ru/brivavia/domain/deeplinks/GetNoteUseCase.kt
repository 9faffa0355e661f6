/*
 * Resolves a deeplink URL to a Long ID by passing it straight to the data source's getNote.
 */
package ru.brivavia.domain.deeplinks

import ru.brivavia.domain.base.UseCase

class GetNoteUseCase(
    private val deeplinkDataSource: DeeplinkDataSource
) : UseCase<Long, GetNoteUseCase.Params> {

    class Params(val url: String)

    override fun execute(params: Params): Long {
        return this.deeplinkDataSource.getNote(params.url)
    }
}
