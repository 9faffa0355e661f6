/*
 * Shows a two-column grid of rewards the current user can send and returns the picked one to the
 * calling screen. onCreate sets up the load and error views and pull-to-refresh, then builds a
 * ChooseBadgePresenter and starts it. The presenter first calls onStateSet, which creates the grid
 * adapter, and then feeds it through onRewardsLoaded. A tap on a badge puts its id, title and
 * large icon into the result Intent with RESULT_OK and closes the screen.
 */
package ru.brivavia.publications.post.choose_badge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.activity_choose_badge.*

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.extensions.DimensionUtils
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.domain.rewards.RewardForSend
import ru.brivavia.domain.users.State
import ru.brivavia.internal.di.Injection
import ru.brivavia.publications.post.choose_badge.delegate.BadgeDelegate
import ru.brivavia.publications.post.choose_badge.delegate.SpacesItemDecoration
import ru.brivavia.utils.toBitmapFromPng

class ChooseBadgeActivity : BaseActivity(), LoadState, ChooseBadgePresenter.View {

    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView

    private lateinit var presenter: ChooseBadgePresenter
    private lateinit var adapter: DelegationAdapter

    companion object {
        /**
         * Keys under which onItemClick returns the chosen reward's id, title and large icon URL.
         */
        const val EXTRA_ID = "EXTRA_ID"
        const val EXTRA_NAME = "EXTRA_NAME"
        const val EXTRA_URL = "EXTRA_URL"

        fun createIntent(context: Context): Intent {
            return Intent(context, ChooseBadgeActivity::class.java)
        }
    }

    override val mainView: View get() {
        return videoContainer
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_badge)
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)

        Amplitude.getInstance().logEvent("Opened ChooseBadge")

        initRefreshView()
        presenter = ChooseBadgePresenter(
            this,
            Injection.uiScheduler,
            Injection.provideGetRewardsForSend(),
            Injection.provideAuthDataSource(this),
            Injection.provideGetState(this)
        )
        switchToMain(false)
        presenter.start()
    }

    /**
     * A swipe reloads only the rewards list; the user state and adapter set up in onStateSet are
     * kept.
     */
    fun initRefreshView() {
        srlBadges.setOnRefreshListener {
            presenter.getRewards()
        }
    }

    /**
     * Ends the screen with RESULT_OK; the caller reads the reward from the EXTRA_ID, EXTRA_NAME
     * and EXTRA_URL extras.
     */
    fun onItemClick(item: RewardForSend) {
        Amplitude.getInstance().logEvent("ChooseBadge: picked badge")

        val intent = Intent()
        intent.putExtra(EXTRA_ID, item.id)
        intent.putExtra(EXTRA_NAME, item.title)
        intent.putExtra(EXTRA_URL, item.largeIcon)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Each call adds another SpacesItemDecoration, so the spacing would grow on repeat calls; the
     * presenter's isBadgeAdapterSet flag limits this to one call per presenter.
     */
    override fun onStateSet(state: State) {
        rvBadges.layoutManager = GridLayoutManager(this, 2)
        rvBadges.addItemDecoration(SpacesItemDecoration(DimensionUtils.getDp(16f)))
        adapter = DelegationAdapter()
        // The currency icon is decoded from the state's currency settings file, or null if any
        // step in that chain is null. The click lambda gets an adapter position and casts the item
        // at that position to RewardForSend.
        adapter.delegatesManager.addDelegate(BadgeDelegate(this, state.wallets?.settings?.currencySettings?.file?.toBitmapFromPng()) {
            onItemClick(adapter.items[it] as RewardForSend)
        })
        rvBadges.adapter = adapter
    }

    override fun showContent() {
        switchToMain(true)
        // Stops the pull-to-refresh spinner once content is shown.
        srlBadges.isRefreshing = false
    }

    override fun showLoading() {
        switchToLoad(true)
    }

    /**
     * Runs the whole state-then-rewards chain again; onStateSet is not repeated because the
     * presenter's flag is already set.
     */
    override fun reloadAction() {
        presenter.start()
    }

    /**
     * Swaps the whole list for the new one, so a refresh replaces items instead of adding to them.
     * The adapter must already exist, which the presenter ensures by calling onStateSet before the
     * first rewards load.
     */
    override fun onRewardsLoaded(rewards: List<RewardForSend>) {
        adapter.clear()
        adapter.addAll(rewards)
        srlBadges.isRefreshing = false
    }

    override fun showError(message: String?) {
        tvErrorMessage.text = message
        switchToError()
    }
}
