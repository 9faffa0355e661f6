package ru.brivavia.domain.aliases

import io.reactivex.Single

/**
 * Resolves the aliases found in links to the objects they name.
 */
interface AliasNetworkDataSource {
    fun getGroupAlias(name: String): Single<Long>
    fun getDudeAlias(name: String): Single<Long>
    fun getFileAlias(fileId: String): Single<FileAlias>
}
