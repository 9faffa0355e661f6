package ru.brivavia.domain.auth

/**
 * The home code of a login by password, to be exchanged for the token, and the phone to give the
 * user if the account has none.
 */
class HomeCodeHolder(val phone: String?, val code: String?, val uid: String?)
