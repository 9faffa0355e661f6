package ru.brivavia.domain.group

import io.reactivex.Single

import ru.brivavia.domain.base.SingleUseCase
import ru.brivavia.domain.files.Doc

/**
 * The documents the fullscreen viewer loaded last; takes no input.
 */
class GetLoadedDocsInFullscreen(private val groupsDataSource: GroupsDataSource) : SingleUseCase<List<Doc>, Void?>() {

    override fun execute(params: Void?): Single<List<Doc>> = groupsDataSource.getLoadedDocsInFullscreen()
}
