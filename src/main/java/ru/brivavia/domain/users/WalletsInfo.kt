/*
 * Bundles a wallet, its settings and a user that may be null.
 */
package ru.brivavia.domain.users

data class WalletsInfo(
    val wallet: WalletInfo,
    val settings: Settings,
    val user: UserInfo?
)
