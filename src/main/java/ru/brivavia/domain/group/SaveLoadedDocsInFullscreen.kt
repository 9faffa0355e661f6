/*
 * Stores the documents the fullscreen viewer has loaded, so GetLoadedDocsInFullscreen can read the
 * same list back later.
 */
package ru.brivavia.domain.group

import io.reactivex.Completable

import ru.brivavia.domain.base.CompletableUseCase
import ru.brivavia.domain.files.Doc

class SaveLoadedDocsInFullscreen(private val groupsDataSource: GroupsDataSource) : CompletableUseCase<SaveLoadedDocsInFullscreen.Params>() {

    class Params(val docs: List<Doc>)

    override fun execute(params: Params): Completable = groupsDataSource.saveLoadedDocsInFullscreen(params.docs)
}
