/*
 * Loads the balance screen's data and pushes it to a passive View. A load fetches the user state
 * and decodes its currency image, then fetches the wallet state, and only then requests the first
 * transaction page, so the view receives the bitmap, the balance card and the transactions in that
 * order. currentOffset and isNoMoreData carry the paging position between loadMore calls, and
 * reload resets both. Wallet and transaction failures reach showError, while shop lookup failures
 * are only logged.
 */
package ru.brivavia.currency

import android.graphics.Bitmap

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.app.GetAppByAliasUseCase
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.currency.GetPersonalTransactions
import ru.brivavia.domain.currency.GetWalletState
import ru.brivavia.domain.network.response.app.App
import ru.brivavia.domain.network.response.currency.Transaction
import ru.brivavia.domain.network.response.currency.WalletStateObject
import ru.brivavia.domain.network.response.currency.WalletTransactions
import ru.brivavia.domain.users.GetState
import ru.brivavia.domain.users.State
import ru.brivavia.utils.toBitmapFromPng

import timber.log.Timber

class MainBalancePresenter(
        private val view: View,
        val getWalletState: GetWalletState,
        val getState: GetState,
        val getPersonalTransactions: GetPersonalTransactions,
        val localDataSource: LocalDataSource,
        private val getAppByAliasLink: GetAppByAliasUseCase)

    : SubscriptionsPresenter() {

    interface View {
        fun setAdapter(bitmap: Bitmap)
        fun addState(state: WalletStateObject)
        fun addTransactions(items: List<Transaction>)
        fun showLoad()
        fun showMain()
        fun showError(text: String)
        fun openApp(app: App)

    }


    companion object {
        const val ITEMS_PER_PAGE = 20
        const val STORE = "online_store"
    }

    var currencyBitmap: Bitmap? = null
    /**
     * Counts the pages loaded so far and is sent as the next offset, starting at 0 and rising by
     * one for each successful page.
     */
    var currentOffset: Int = 0
    var isAdapterSet: Boolean = false
    var isNoMoreData: Boolean = false
    var state: State? = null
    var selfUserId: Long = 0

    init {
        selfUserId = localDataSource.myUserId()
    }

    override fun start() {
        loadWalletState()
    }

    private fun loadWalletState() {
        view.showLoad()

        // The currency bitmap is decoded on the io thread before the wallet state is fetched. If
        // wallets is null, the chain fails and the error is logged and shown.
        subscriptions += getState.execute(null)
                        .subscribeOn(Schedulers.io())
                        .map {
                            this.state = it
                            // flatMap ignores this map's result; only the fields set here are used
                            // later.
                            currencyBitmap = it.wallets!!.settings.currencySettings.file.toBitmapFromPng()
                        }
                        .flatMap { getWalletState.execute(null) }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (!isAdapterSet) {
                                view.setAdapter(currencyBitmap!!)

                            }
                            view.addState(it)
                            // The first page is requested only after the card is added, so it
                            // follows the card in the list.
                            loadMore(currentOffset, false)
                        }, {
                            Timber.e(it)
                            view.showError(it.localizedMessage ?: it.toString())
                        })
    }

    fun loadMore(offset: Int, isErase: Boolean) {
        // After a response reports no remaining pages, calls only restore the main view, with no
        // request, until reload clears the flag.
        if (isNoMoreData) {
            view.showMain()
            return
        }

        view.showLoad()

        subscriptions += getPersonalTransactions.execute(GetPersonalTransactions.Params(offset, ITEMS_PER_PAGE))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ transactions: WalletTransactions ->
                            view.addTransactions(transactions.items)
                            // A page with remainPages 0 is still shown; only later calls stop.
                            currentOffset++
                            isNoMoreData = transactions.remainPages == 0
                        }, {
                            Timber.e(it)
                            view.showError(it.localizedMessage ?: it.toString())
                        })
    }


    fun getAppLink() {
        subscriptions += getAppByAliasLink.execute(GetAppByAliasUseCase.Params(STORE))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // A null app is ignored: nothing opens and no error is shown.
                            if (it != null)  view.openApp(it) },
                        { Timber.e(it) })
    }


    fun reload() {
        currentOffset = 0
        isNoMoreData = false
        loadWalletState()
    }



}
