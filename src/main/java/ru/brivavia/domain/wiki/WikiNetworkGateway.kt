/*
 * Contract for loading one wiki by its id as an RxJava Single.
 */
package ru.brivavia.domain.wiki

import io.reactivex.Single
import ru.brivavia.domain.files.Wiki

interface WikiNetworkGateway {

    fun loadWiki(wikiId: Long) : Single<Wiki>

}
