// Stand-in for the unserved library Amplitude (analytics): takes the events and sends nothing,
// as there is no analytics service here.
package com.amplitude.api

object Amplitude {
    @JvmStatic
    fun getInstance(): Amplitude = this

    @Suppress("UNUSED_PARAMETER")
    fun logEvent(event: String) {
    }
}
