/*
 * Shows the wallet balance card followed by a paged list of personal transactions, acting as the
 * passive view of MainBalancePresenter. onCreate sets up the load and error views and the
 * RecyclerView, then builds and starts the presenter. The presenter calls back to register the
 * list delegates, insert the balance card and append transaction pages. Scrolling asks for further
 * pages, while swipe refresh and the error view's reload both clear the list and restart from the
 * first page.
 */
package ru.brivavia.currency

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.activity_main_balance.*

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.decorator.LineDividerDecorator
import ru.brivavia.base.extensions.DimensionUtils
import ru.brivavia.base.pagination.InfiniteScrollListener
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.common.SubtitleDelegate
import ru.brivavia.currency.delegates.HistoryItemDelegate
import ru.brivavia.currency.delegates.UpperBalanceCardDelegate
import ru.brivavia.domain.network.response.app.App
import ru.brivavia.domain.network.response.currency.Transaction
import ru.brivavia.domain.network.response.currency.WalletStateObject
import ru.brivavia.group.docs.wiki.WikiActivity
import ru.brivavia.internal.di.Injection
import ru.brivavia.references.WebViewActivity
import ru.brivavia.user.profile.UserProfileActivity

import timber.log.Timber

class MainBalanceActivity : BaseActivity(), MainBalancePresenter.View,
        LoadState, UpperBalanceCardDelegate.Callback, HistoryItemDelegate.Callback {

    private lateinit var presenter: MainBalancePresenter
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView
    /**
     * Hands the RecyclerView to LoadState as the main content view.
     */
    override val mainView: View get() = rvBalance
    /**
     * Sends the LoadState reload hook down the same clear-and-reload path that swipe refresh uses.
     */
    override fun reloadAction() {
        reloadData()
    }

    private lateinit var paginationListener: InfiniteScrollListener
    private val adapter: DelegationAdapter = DelegationAdapter()

    var itemDividerDecorator: LineDividerDecorator? = null

    companion object {

        fun createIntent(context: Context): Intent {
            return Intent(context, MainBalanceActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_balance)

        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        setRV()

        Amplitude.getInstance().logEvent("Opened MainBalanceActivity")

        // The presenter must exist before start(), which begins loading at once and calls back
        // into this activity.
        presenter = MainBalancePresenter(this, Injection.provideGetWalletState(),
                Injection.provideGetState(this), Injection.provideGetPersonalTransactions(),
                Injection.provideAuthDataSource(this), Injection.provideGetAppLink())
        presenter.start()
    }

    override fun showError(text: String) {
        tvErrorMessage.text = text
        switchToError(true)
    }

    override fun onHistoryItemClick(position: Int) {
        // The cast needs the item at this position to be a Transaction; a senderId of 0 opens no
        // profile.
        val transaction: Transaction = adapter.items[position] as Transaction
        if (transaction.senderId != 0L) {
            startActivity(UserProfileActivity.createIntent(this, transaction.senderId))
        }
    }
    private fun setRV() {
        rvBalance.layoutManager = LinearLayoutManager(this)
        rvBalance.adapter = adapter

        itemDividerDecorator = createItemDivider()
        rvBalance.addItemDecoration(itemDividerDecorator!!)


        Timber.i("Haha hello everyone")
        // The listener's value becomes a page index by integer division: with 20 items per page,
        // 41 gives page 2, while 20 or less requests nothing, since the presenter fetches the
        // first page itself after the balance card.
        paginationListener = InfiniteScrollListener(rvBalance, adapter) {
            if (it > MainBalancePresenter.ITEMS_PER_PAGE) {
                paginationListener.showProgressIndicator()
                presenter.loadMore(it/MainBalancePresenter.ITEMS_PER_PAGE, false)
            }
        }

        rvBalance.addOnScrollListener(paginationListener)

        //инициализация свайп рефрешлейаута
        srlPublications.setColorSchemeResources(R.color.accent)
        // Pull to refresh restarts from the first page; addTransactions stops the spinner once a
        // page arrives.
        srlPublications.setOnRefreshListener { reloadData() }
    }

    override fun showMain() {
        switchToMain(true)
    }


    private fun createItemDivider(): LineDividerDecorator {
        val dividerColor = ContextCompat.getColor(this, R.color.dark_divider)
        val dp = DimensionUtils.getDp(16f)
        // Insets the 1f divider by 16dp on the left and right.
        val offsets = Rect(dp, 0, dp, 0)
        return LineDividerDecorator(dividerColor, 1f, offsets)
    }

    /**
     * The presenter calls this once the currency bitmap is decoded; each delegate gets that
     * bitmap, with this activity as both context and click callback.
     */
    override fun setAdapter(bitmap: Bitmap) {
        with(adapter.delegatesManager) {
             addDelegate(UpperBalanceCardDelegate(this@MainBalanceActivity, bitmap, this@MainBalanceActivity))
             addDelegate(HistoryItemDelegate(this@MainBalanceActivity, bitmap, this@MainBalanceActivity))
             addDelegate(SubtitleDelegate(this@MainBalanceActivity))
        }
    }

    override fun addState(state: WalletStateObject) {
        switchToMain(true)
        // Index 0 keeps the balance card above the transactions appended after it.
        adapter.add(state, 0)
    }

    override fun addTransactions(items: List<Transaction>) {
        srlPublications.isRefreshing = false
        switchToMain(true)
        adapter.addAll(items)
    }

    override fun showLoad() {
        switchToLoad(true)
    }

    /**
     * The list and the scroll listener's paging state are cleared before the presenter resets its
     * own counter, so the new balance card and first page land in an empty list.
     */
    private fun reloadData() {
        Timber.i("Reloading data")
        adapter.clear()
        paginationListener.resetState()
        switchToLoad(false)
        presenter.reload()
    }

    override fun onInstructionClick() {
        startActivity(WikiActivity.createIntentForCurrencyInstruction(this))
    }
    override fun openApp(app: App) {

        val link = app.url
        val appName = app.code

        // The presenter's numeric user id goes into the userName argument of the web view intent.
        val userName = presenter.selfUserId

        startActivity(WebViewActivity.createIntent(
                this,"Магазин", link, null, null, appName, userName
        ))

    }

    /**
     * This only requests the shop link; the presenter calls openApp when the lookup returns an
     * app.
     */
    override fun onShopClick() {
        presenter.getAppLink()
    }


}
