package ru.brivavia.domain.auth

/**
 * A country and its telephone code, e.g. "+7".
 */
class CountryCode(val name: String, val code: String)
