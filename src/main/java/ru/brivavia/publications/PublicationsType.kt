/*
 * Lists the feed kinds, each with a numeric id, a localized label returned by toString, and a
 * canonical feed name found in feedNames by using the id as an index.
 */
package ru.brivavia.publications

import ru.cherkizovo.R
import ru.brivavia.MainApp

enum class PublicationsType(private val id: Int, private val stringId: Int) {
    MY(0, R.string.publications_my),
    ALL(1, R.string.publications_all),
    FOLLOWING(2, R.string.publications_following),
    RECOMMENDED(3, R.string.publications_recommended);

    fun getId(): Int {
        return id
    }

    override fun toString(): String {
        return MainApp.instance.getString(stringId)
    }

    fun toCanonicalName(): String {
        return feedNames[id]
    }

    companion object {
        var feedNames = arrayOf("AllPublic", "AllPublic", "Following", "Recommended")

        private val DEFAULT = RECOMMENDED

        /**
         * Unknown ids fall back to RECOMMENDED, so parse(7) gives RECOMMENDED.
         */
        fun parse(id: Int): PublicationsType {
            return PublicationsType.values().firstOrNull {
                it.getId() == id
            } ?: DEFAULT
        }

        /**
         * MY and ALL share "AllPublic", so indexOf stops at index 0 and that name gives MY. An
         * unknown name yields -1, and the array lookup throws.
         */
        fun getByCanonicalName(name: String): PublicationsType {
            return PublicationsType.values()[feedNames.indexOf(name)]
        }
    }
}
