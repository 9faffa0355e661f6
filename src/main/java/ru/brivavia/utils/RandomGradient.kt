/*
 * Returns one of four gradient background drawable ids, chosen uniformly at random on each call.
 */
package ru.brivavia.utils

import ru.cherkizovo.R

object RandomGradient {
    private val AVAILABLE_GRADIENTS = arrayListOf(
        R.drawable.background_gradient_blue,
        R.drawable.background_gradient_orange,
        R.drawable.background_gradient_rose,
        R.drawable.background_gradient_violet
    )

    fun get(): Int {
        return AVAILABLE_GRADIENTS[(AVAILABLE_GRADIENTS.indices).random()]
    }
}
