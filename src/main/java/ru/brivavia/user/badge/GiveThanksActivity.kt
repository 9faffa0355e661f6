/*
 * Lets the current user pick one of the rewards they can send and post it, with a text, to the
 * user whose id came in the intent. GiveThanksPresenter loads the rewards and creates the post,
 * and answers through the View methods below. LoadState switches between the loading, content and
 * error views. The chosen reward lives only in rewardsDelegate.selectedBadgeId. Topics picked in
 * PickTopicActivity go to the presenter, and text comes back through addPostText.
 */
package ru.brivavia.user.badge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.amplitude.api.Amplitude
import kotlinx.android.synthetic.main.activity_give_thanks.*
import org.jetbrains.anko.toast
import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.extensions.onClick
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.domain.rewards.RewardForSend
import ru.brivavia.internal.di.Injection
import ru.brivavia.publications.publication.tag.PickTopicActivity

/**
 * Thanks a colleague: pick one of my rewards, write a text (with topics) and post it to them.
 */
class GiveThanksActivity : BaseActivity(), LoadState, GiveThanksPresenter.View {

    companion object {
        private const val EXTRA_USER_ID = "EXTRA_USER_ID"
        private const val REQUEST_TOPIC = 1

        /**
         * If the extra is missing, the presenter receives -1 as the user id.
         */
        fun createIntent(context: Context, userId: Long): Intent =
            Intent(context, GiveThanksActivity::class.java).putExtra(EXTRA_USER_ID, userId)
    }

    override val mainView: View get() = vgRoot
    override lateinit var tvErrorMessage: TextView
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator

    private lateinit var presenter: GiveThanksPresenter
    private lateinit var rewardsDelegate: GiveThanksRewardsDelegate
    private val adapter = DelegationAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_give_thanks)
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        Amplitude.getInstance().logEvent("Opened GiveThanksActivity")

        // The position is looked up with getOrNull and a safe cast, so a stale position or a
        // non-reward item is ignored. notifyDataSetChanged rebinds every cell against the new
        // selectedBadgeId, not just the tapped one.
        rewardsDelegate = GiveThanksRewardsDelegate(this) { position ->
            (adapter.items.getOrNull(position) as? RewardForSend)?.let {
                rewardsDelegate.selectedBadgeId = it.id
                adapter.notifyDataSetChanged()
            }
        }
        adapter.delegatesManager.addDelegate(rewardsDelegate)
        rvRewards.layoutManager = GridLayoutManager(this, 3)
        rvRewards.adapter = adapter

        btnTag.onClick { startActivityForResult(PickTopicActivity.navigate(this), REQUEST_TOPIC) }
        btnSend.onClick { send() }

        presenter = GiveThanksPresenter(
            this,
            Injection.provideGetRewardsForSend(),
            Injection.provideCreateBadgePublicationUseCase(),
            Injection.uiScheduler,
            Injection.provideGetMyOfflineUser(this),
            intent.getLongExtra(EXTRA_USER_ID, -1)
        )
        // The loading view is shown before start, so nothing else is visible while rewards load.
        switchToLoad()
        presenter.start()
    }

    override fun onDestroy() {
        presenter.stop()
        super.onDestroy()
    }

    private fun send() {
        // A thanks post always carries a reward.
        if (rewardsDelegate.selectedBadgeId == -1L) {
            toast(R.string.give_thanks_choose_reward)
            return
        }
        Amplitude.getInstance().logEvent("GiveThanks: sent thanks")
        // The text goes as typed, including any topic text appended earlier.
        presenter.createPost(etText.text.toString(), rewardsDelegate.selectedBadgeId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_TOPIC && resultCode == Activity.RESULT_OK) {
            // A cancelled pick or a missing label adds nothing.
            PickTopicActivity.unpackLabel(data)?.let { presenter.addHashTag(it) }
        }
    }

    /**
     * The retry button on the error view runs start again, reloading the rewards.
     */
    override fun reloadAction() {
        presenter.start()
    }

    override fun showLoading() {
        switchToLoad(true)
    }

    override fun showContent() {
        switchToMain(true)
    }

    override fun showError(message: String?) {
        tvErrorMessage.text = message
        switchToError(true)
    }

    override fun addPostText(text: String) {
        // append adds at the end of the field, regardless of where the cursor is.
        etText.append(text)
    }

    override fun onRewardsLoaded(badges: List<RewardForSend>) {
        // Replacing the list leaves selectedBadgeId unchanged.
        adapter.replaceAll(badges)
    }

    override fun onPosted() {
        toast(R.string.give_thanks_sent)
        // RESULT_OK tells the opening screen that a post was made.
        setResult(Activity.RESULT_OK)
        finish()
    }
}
