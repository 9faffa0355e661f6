package ru.brivavia.domain.network.response.currency

/**
 * text is the instruction as HTML.
 */
class CurrencyInstruction(val text: String)
