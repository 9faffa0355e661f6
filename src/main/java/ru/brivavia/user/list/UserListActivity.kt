/*
 * Shows a paged list of the users who follow, or are followed by, a given user, with load and
 * error states around it. onCreate reads the user id and mode from the extras set by the companion
 * factories. It then wires the adapter, the scroll listener and the swipe listener, and starts
 * UserListPresenter. The presenter answers through the View methods: scrolling to the end requests
 * the next page, and a swipe refresh reloads from page one.
 */
package ru.brivavia.user.list

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.activity_user_list.*

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.pagination.InfiniteScrollListener
import ru.brivavia.base.pagination.LoadMoreDelegate
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.group.modify.addparticipant.UserViewModel
import ru.brivavia.group.participants.GroupParticipantDelegate
import ru.brivavia.internal.di.Injection
import ru.brivavia.user.profile.UserProfileActivity

class UserListActivity : BaseActivity(), LoadState, UserListPresenter.View {

    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView

    private lateinit var presenter: UserListPresenter

    private lateinit var adapter: DelegationAdapter

    private lateinit var paginationListener: InfiniteScrollListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_user_list)

        // If the extra is missing, the user id is 0 and the flag below is false, which selects the
        // following mode.
        val userId = intent.getLongExtra(USER_ID_EXTRA, 0)
        val isForFollowers = intent.getBooleanExtra(IS_FOR_FOLLOWERS, false)


        if (isForFollowers) {
            setTitle(R.string.user_followers_title)
        } else if (!isForFollowers) {
            setTitle(R.string.user_following_title)
        }

        // These run before presenter.start(), because start() calls showLoad() straight away.
        initCrossFadeAnimator()

        addLoadAndErrorViews(this)

        setupRecyclerView()


        Amplitude.getInstance().logEvent("Opened UserProfile")

        presenter = UserListPresenter(isForFollowers,
                userId,
                Injection.provideFollowingUsers(),
                Injection.provideFollowerUsers(),
                this)

        presenter.start()

    }

    fun setupRecyclerView() {
        adapter = DelegationAdapter()
        adapter.delegatesManager
                .addDelegate(GroupParticipantDelegate(this,
                        Injection.provideColorGenerator(this),
                        false,
                        {
                            // `it` is the clicked adapter position. The item there is cast to
                            // UserViewModel, and its id opens that user's profile.
                            val model = adapter.items[it] as UserViewModel
                            startActivity(UserProfileActivity.createIntent(this@UserListActivity, model.id))
                        },
                        {

                        }))
                .addDelegate(LoadMoreDelegate())

        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)

        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        recyclerView.adapter = adapter

        // The callback runs only after this assignment completes, so it can safely read
        // paginationListener.
        paginationListener = InfiniteScrollListener(recyclerView, adapter) {

            // Load the next page only when the list already contains at least one user
            val items = adapter.items
            // indexOfLast returns -1 when no UserViewModel is present, for example when only a
            // load-more row is shown, so no request is made.
            val position = items.indexOfLast { it is UserViewModel }
            if (position >= 0) {
                paginationListener.showProgressIndicator()
                presenter.getMoreParticipants()
            }

        }

        recyclerView.addOnScrollListener(paginationListener)

        swipeLayout.setOnRefreshListener {

            presenter.reloadParticipants()

        }
    }


    override fun displayUsers(users: List<UserViewModel>, isInitial: Boolean) {
        switchToMain(true)
        // This stops the pull-to-refresh spinner after any successful load, whether or not a
        // refresh started it.
        swipeLayout.isRefreshing = false
        // isInitial is true only for page one, so a reload replaces the rows while later pages are
        // appended.
        if (isInitial) {
            adapter.clear()
        }
        adapter.addAll(users)
    }

    override fun prefetch(urls: List<String?>) {
        ImageLoader.prefetch(recyclerView.context, urls)
    }

    override fun showError(text: String?) {
        switchToError(true)
        swipeLayout.isRefreshing = false
        // The text may be null because it comes from the failing exception's message.
        tvErrorMessage.text = text
    }

    override fun showLoad() {
        switchToLoad(true)
    }

    override val mainView: View get() {
        return recyclerView
    }

    override fun reloadAction() {
        // Retries with the presenter's current page and mode.
        presenter.start()
    }

    companion object {

        private const val USER_ID_EXTRA = "USER_ID"
        private const val IS_FOR_FOLLOWERS = "IS_FOR_FOLLOWERS"

        /**
         * Both factories build the same explicit intent and differ only in the IS_FOR_FOLLOWERS
         * flag.
         */
        fun openForFollowing(context: Context, userId: Long): Intent {
            val intent = Intent(context, UserListActivity::class.java)
            intent.putExtra(USER_ID_EXTRA, userId)
            intent.putExtra(IS_FOR_FOLLOWERS, false)
            return intent
        }

        fun openForFollowers(context: Context, userId: Long): Intent {
            val intent = Intent(context, UserListActivity::class.java)
            intent.putExtra(USER_ID_EXTRA, userId)
            intent.putExtra(IS_FOR_FOLLOWERS, true)
            return intent
        }

    }

}
