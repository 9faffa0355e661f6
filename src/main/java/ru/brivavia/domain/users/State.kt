package ru.brivavia.domain.users

/**
 * What the server allows the current user: features holds the names of enabled features, such as
 * "wallets".
 */
class State(
    val user: UserInfo?,
    val features: List<String>,
    val wallets: WalletsInfo?
)
