package ru.brivavia.group.list

import com.search.material.library.MaterialSearchView

/**
 * A host activity whose search view the group lists use.
 */
interface MaterialSearchViewProviderNew {
    fun getMaterialSearchView(): MaterialSearchView
}
