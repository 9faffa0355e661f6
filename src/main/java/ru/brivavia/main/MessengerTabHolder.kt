package ru.brivavia.main

/**
 * A screen that holds the messenger tab and can switch to it.
 */
interface MessengerTabHolder {
    fun gotoMessengerTab(smoothScroll: Boolean)
}
