/*
 * Shows one poll's options in a list and opens the voter list for an option when it is tapped.
 * onCreate reads the poll JSON from the intent and builds the RecyclerView with its
 * PollOptionsManager and PollOptionDelegate. It then creates PollDetailsPresenter, whose start
 * pushes the title and the poll back through setTitle and setPoll. The post id in the intent is
 * read only when voters are opened, and reloadAction reruns presenter.start.
 */
package ru.brivavia.publications.poll.details

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import kotlinx.android.synthetic.main.activity_poll_details.*
import ru.brivavia.app.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.decorator.LineDividerDecorator
import ru.brivavia.base.extensions.DimensionUtils
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.domain.publications.Post
import ru.brivavia.domain.publications.toJSON
import ru.brivavia.domain.publications.toPollData
import ru.brivavia.event.participants.ParticipantsPresenter
import ru.brivavia.internal.di.Injection
import ru.brivavia.publications.PollOptionDelegate
import ru.brivavia.publications.PollOptionsManager
import ru.brivavia.publications.poll.voters.PollVotersActivity

class PollDetailsActivity : BaseActivity(), PollDetailsPresenter.View, LoadState {

    private val adapterPoll = DelegationAdapter()
    private lateinit var pollSelectManager: PollOptionsManager
    lateinit var presenter: PollDetailsPresenter
    private lateinit var pollDelegate: PollOptionDelegate
    private var eventsAdapter = DelegationAdapter()
    private lateinit var typePresenter: ParticipantsPresenter

    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator

    override lateinit var tvErrorMessage: TextView

    /**
     * Looks up rvPoll again on every read.
     */
    override val mainView: View get() {
        return findViewById<RecyclerView>(R.id.rvPoll)
    }

    public override fun reloadAction() {
        presenter.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ru.cherkizovo.R.layout.activity_poll_details)

        initCrossFadeAnimator()
        addLoadAndErrorViews(this)

        // !! throws if EXTRA_POLL is missing, and createIntent always puts it there as JSON.
        val poll = intent.getStringExtra(EXTRA_POLL)!!.toPollData()

        // Must come before presenter.start, because start calls setPoll, which uses
        // pollSelectManager, a lateinit that is assigned only inside setRecycler.
        setRecycler()

        presenter = PollDetailsPresenter(this, Injection.provideAuthDataSource(this), poll)
        presenter.start()
    }

    override fun setTitle(title: String) {
        // Sets the toolbar as the action bar on each call before the title is applied.
        setSupportActionBar(toolbar)
        supportActionBar?.title = title
    }


    internal fun setPollData(pollOptions: List<Post.PollOption>, isMultichoice: Boolean, isAllowedAddingVariants: Boolean, isAnon: Boolean) {
        // Skips the reset of the manager and the adapter when the adapter already holds an equal
        // list.
        if (adapterPoll.items != pollOptions) {
            pollSelectManager.setPollData(pollOptions.toMutableList(), isMultichoice, isAllowedAddingVariants)
            // Each option keeps its list index, so a tap can map back to presenter.data.options;
            // for example, the third option gets optionIndex 2.
            adapterPoll.replaceAll(pollOptions.mapIndexed { index, pollOption ->
                PollOptionDelegate.Option(
                    pollOption.text, index,
                    pollOption.votedUserDetails, pollOption.votes.count,
                    isMultichoice, true, pollOption.votes.isVoted
                )
            })
        }
    }

    private fun setRecycler() {
        val ctx = findViewById<RecyclerView>(R.id.rvPoll).context
        findViewById<RecyclerView>(R.id.rvPoll).layoutManager = LinearLayoutManager(ctx)
        // The value is used as the bottom of the Rect given to LineDividerDecorator.
        val dp8 = DimensionUtils.getDp(8f)
        findViewById<RecyclerView>(R.id.rvPoll).addItemDecoration(LineDividerDecorator(0, 1f, Rect(0, 0, 0, dp8)))
        (findViewById<RecyclerView>(R.id.rvPoll).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        findViewById<RecyclerView>(R.id.rvPoll).adapter = adapterPoll
        // The order matters here: the manager wraps the adapter, and the delegate created next
        // needs the manager.
        pollSelectManager = PollOptionsManager(adapterPoll)

        // Both callbacks do the same thing: they read the tapped item at the position and open
        // voters by its optionIndex, not by its adapter position.
        pollDelegate = PollOptionDelegate(ctx, pollSelectManager,
            { position ->
                val option = adapterPoll.items[position] as PollOptionDelegate.Option
                onGoingToVoters(option.optionIndex)
            },
            { position ->
                val option = adapterPoll.items[position] as PollOptionDelegate.Option
                onGoingToVoters(option.optionIndex)
            }
        )
        adapterPoll.delegatesManager.addDelegate(pollDelegate)
    }

    /**
     * Opens nothing for anonymous polls or for options with zero votes. Example: optionIndex 1
     * with 3 votes in a non-anonymous poll starts PollVotersActivity with index 1, the post id (0
     * when EXTRA_POST is absent) and that option's text.
     */
    private fun onGoingToVoters(index: Int) {
        val option = presenter.data.options[index]
        val votersCount = option.votes.count
        val postId = intent.getLongExtra(EXTRA_POST, 0)

        if (presenter.data.isAnon) {
            return
        }

        if (votersCount > 0) {
            startActivity(PollVotersActivity.createIntent(this, index, postId, option.text))
        }
    }


    override fun setPoll(poll: Post.PollData) {
        setPollData( poll.options, poll.isMultipleChoice,  poll.allowAddOptions, poll.isAnon)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the presenter stop its inherited subscriptions when the screen is destroyed.
        presenter.onDisposed()
    }

    companion object {
        const val EXTRA_POLL = "EXTRA_POLL"
        const val EXTRA_POST = "EXTRA_POST"

        /**
         * The poll travels as a JSON string, which onCreate turns back into PollData with
         * toPollData.
         */
        fun createIntent(context: Context, poll: Post.PollData, postId: Long): Intent {
            return Intent(context, PollDetailsActivity::class.java)
                .putExtra(EXTRA_POLL, poll.toJSON())
                .putExtra(EXTRA_POST, postId)
        }
    }
}
