/*
 * Object wrapper around the Float.dp extension from base.extensions, returning an Int.
 */
package ru.brivavia.utils

import ru.brivavia.base.extensions.dp

object DimensionUtils {
    fun dp(value: Float): Int = value.dp
}
