/*
 * Immutable value holding one wallet's balance as a floating-point Double.
 */
package ru.brivavia.domain.users

data class WalletInfo (val balance: Double)
