package ru.brivavia.domain.network.response.currency

import com.google.gson.annotations.SerializedName

/**
 * A page of transactions; remainPages is how many pages follow it.
 */
class WalletTransactions(
    val items: List<Transaction>,
    @SerializedName("remain_pages")
    val remainPages: Int
)
