package ru.brivavia.domain.messenger.message

/**
 * The bot buttons attached to a message, in display order.
 */
class ButtonsContainer(val buttons: List<Button>)
