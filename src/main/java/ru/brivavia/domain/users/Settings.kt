package ru.brivavia.domain.users

import com.google.gson.annotations.SerializedName

/**
 * Wallet settings; the currency file is its PNG icon.
 */
class Settings(
    @SerializedName("currency_settings")
    val currencySettings: CurrencySettings
) {
    class CurrencySettings(val name: String, val file: String)
}
