/*
 * Shows one reward's icon, title and description, loaded by a presenter for the id carried in the
 * launching intent. onCreate builds the layout, attaches the load and error views, sets the
 * toolbar close icon and logs an analytics event before creating and starting the presenter. The
 * presenter then calls back through the View methods, which switch the screen among loading, main
 * content and error. reloadAction repeats the request with the same id, and onDestroy stops the
 * presenter before the activity is torn down.
 */
package ru.brivavia.user.reward

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat

import com.amplitude.api.Amplitude

import ru.brivavia.app.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.extensions.DrawableUtils
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.internal.di.Injection

class RewardInfoActivity : BaseActivity(), LoadState, RewardInfoPresenter.View {

    companion object {
        private const val EXTRA_REWARD_ID = "ru.cherkizovo.extra.REWARD_ID"

        /**
         * The id travels as a long extra; onCreate reads it back with 0 as the default when the
         * extra is absent.
         */
        fun createIntent(context: Context, rewardId: Long): Intent =
                Intent(context, RewardInfoActivity::class.java)
                        .putExtra(EXTRA_REWARD_ID, rewardId)
    }

    override lateinit var tvErrorMessage: TextView

    private lateinit var presenter: RewardInfoPresenter

    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator

    /**
     * Looked up on every access rather than cached, so it always reflects the current content
     * view.
     */
    override val mainView: View get() {
        return findViewById<CoordinatorLayout>(R.id.vgRoot)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(ru.cherkizovo.R.layout.activity_reward_info)

        initCrossFadeAnimator()
        // The load and error views must exist before the presenter starts, because start
        // immediately calls showLoading, which switches to the load view.
        addLoadAndErrorViews(this)

        setupToolbar()

        Amplitude.getInstance().logEvent("Opened RewardInfo")

        presenter = RewardInfoPresenter(this, Injection.provideGetReward())
        // A missing extra yields 0, which is handed to the presenter unchanged.
        presenter.setRewardId(intent.getLongExtra(EXTRA_REWARD_ID, 0))
        presenter.start()
    }

    private fun setupToolbar() {
        val drawable = DrawableUtils.loadVector(ru.cherkizovo.R.drawable.ic_menu_close_blue, this)
        supportActionBar?.setHomeAsUpIndicator(drawable)
    }

    /**
     * The icon string goes to ImageLoader together with a placeholder drawable.
     */
    override fun showRewardInfo(icon: String, name: String, description: String) {
        ImageLoader.load(
                findViewById<ImageView>(R.id.ivIcon), icon,
                ContextCompat.getDrawable(this, ru.cherkizovo.R.drawable.im_group_placeholder)
        )
        findViewById<TextView>(R.id.ivTitle).text = name
        findViewById<TextView>(R.id.ivDescription).text = description
    }

    override fun showLoading() {
        switchToLoad(true)
    }

    override fun showContent() {
        switchToMain(true)
    }

    override fun showError(message: String?) {
        // A null message leaves the error text empty.
        tvErrorMessage.text = message
        switchToError(true)
    }

    override fun reloadAction() {
        // Re-runs the request for the stored id, so the screen passes through the loading state
        // again.
        presenter.getReward()
    }

    override fun onDestroy() {
        presenter.stop()
        super.onDestroy()
    }
}
