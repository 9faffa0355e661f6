package ru.brivavia.domain.network.response.currency

import ru.brivavia.domain.users.WalletsInfo

/**
 * The wallet state is the balance and settings WalletsInfo holds.
 */
typealias WalletStateObject = WalletsInfo
