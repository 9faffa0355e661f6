/*
 * Wraps a pushes count; DEFAULT holds a text form with zero count.
 */
package ru.brivavia.domain.messenger

class SavedPushes(val count: Int) {
    companion object {
        const val DEFAULT = "{count: 0}"
    }
}
