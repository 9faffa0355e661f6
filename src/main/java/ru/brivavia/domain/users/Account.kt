package ru.brivavia.domain.users

/**
 * A social account: type is an AccountType name, value the user name there.
 */
class Account(val type: String, val value: String)
