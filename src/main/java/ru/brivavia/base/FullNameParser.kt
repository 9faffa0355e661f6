/*
 * An object wrapper around the String.toFirstName extension.
 */
package ru.brivavia.base

import ru.brivavia.utils.toFirstName

object FullNameParser {
    fun parseFirstName(fullName: String): String = fullName.toFirstName()
}
