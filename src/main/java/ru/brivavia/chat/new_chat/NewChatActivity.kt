/*
 * Shows the list of users a new chat can be started with, plus a search menu and a leading row
 * that opens group creation. Users encoded in the launching intent under "CHAT_USERS" are decoded
 * and given to NewChatPresenter, which loads pages of users, drops those ones, and calls back into
 * onUsersLoaded, showLoading, showMain, showError or goToChat. Tapping a user fetches the full
 * User and opens SingleChatActivity. A successful group creation finishes this screen with
 * RESULT_OK.
 */
package ru.brivavia.chat.new_chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.amplitude.api.Amplitude

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_new_chat.*

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.BaseSearchListener
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.pagination.chat.PaginationAdapter
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.chat.chats.SingleChatActivity
import ru.brivavia.chat.chats.select.SelectGroupPeopleActivity
import ru.brivavia.chat.edit.delegate.ChatParticipantDelegate
import ru.brivavia.chat.new_chat.delegate.NewChatGroup
import ru.brivavia.chat.new_chat.delegate.NewChatGroupDelegate
import ru.brivavia.chat.people.OnlineUsersHolder
import ru.brivavia.domain.messenger.ChatUser
import ru.brivavia.domain.users.User
import ru.brivavia.internal.di.Injection
import ru.brivavia.utils.DisplayUtils
import ru.brivavia.utils.helpers.ColorGenerator

import timber.log.Timber

class NewChatActivity : BaseActivity(), LoadState, NewChatPresenter.View, PaginationAdapter.Loader, ChatParticipantDelegate.Callback, NewChatGroupDelegate.Callback, BaseSearchListener.SearchEventListener {

    companion object {
        /**
         * Request code for SelectGroupPeopleActivity; onActivityResult matches on it to close this
         * screen after a group is created.
         */
        private const val REQUEST_CREATE_GROUP = 100

        fun getIntent(context: Context): Intent = Intent(context, NewChatActivity::class.java)
    }

    /**
     * Created in onCreate before setupRecyclerView runs, because the participant delegate is built
     * with the presenter's selfUserId.
     */
    private lateinit var presenter: NewChatPresenter

    override lateinit var tvErrorMessage: TextView
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    /**
     * Holds one NewChatGroup row followed by ChatUser rows; click positions reported by the
     * delegates index into its items.
     */
    private val adapter = DelegationAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_chat)
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        Amplitude.getInstance().logEvent("Opened SelectGroupPeople")
        // Users decoded from the intent are excluded by id from every loaded page; with no extra
        // this stays empty and nothing is filtered.
        val users: MutableList<ChatUser> = ArrayList()
        val encodedUsers = intent.getStringArrayListExtra("CHAT_USERS")
        encodedUsers?.let {
            Timber.d("Log: CHAT_USERS = $encodedUsers")
            for (encodedUser in encodedUsers) {
                users.add(ChatUser.fromString(encodedUser))
            }
        }
        presenter = NewChatPresenter(
            Injection.provideAuthDataSource(this),
            Injection.provideGetUserInfo(this),
            users,
            this)

        setupRecyclerView()
        // Starts the first page load; the presenter switches to the loading state itself.
        presenter.getUsers()
    }

    /**
     * Change animations are turned off so rows redrawn by notifyDataSetChanged, such as on status
     * updates, don't cross-fade; the cast relies on the default item animator being a
     * SimpleItemAnimator.
     */
    private fun setupRecyclerView() {
        rvUsers.layoutManager = LinearLayoutManager(this)
        (rvUsers.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        adapter.delegatesManager
            .addDelegate(ChatParticipantDelegate(this, ColorGenerator(this), null, this, false, presenter.selfUserId))
            .addDelegate(NewChatGroupDelegate(this, this))
        rvUsers.adapter = adapter
    }

    override fun showError(text: String) {
        tvErrorMessage.text = text
        switchToError(true)
    }

    /**
     * The offset is ignored because the presenter tracks the next page URL itself.
     */
    override fun onLoadMore(offset: Int) {
        presenter.getUsers()
    }

    override fun onUsersLoaded(users: List<ChatUser>) {
        Timber.i("Users arrived of size ${users.size}")
        // A non-empty list replaces all rows, so 20 users give 21 rows with the group row at
        // position 0. An empty list (no more data, or everything filtered out) keeps the current
        // rows, and only the state is then chosen from what the adapter holds.
        if (users.isNotEmpty()) {
            adapter.clear()
            adapter.add(NewChatGroup()) // first item opens group creation
            adapter.addAll(users)
        }
        adapter.notifyDataSetChanged()
        when {
            adapter.isEmpty -> {
                switchToEmpty(true)
            }
            !adapter.isEmpty -> {
                switchToMain(true)
            }
        }
    }

    override fun onUserClick(position: Int) {
        // Position 0 holds the NewChatGroup row; a row being removed has no position (-1).
        val user = adapter.items.getOrNull(position) as? ChatUser ?: return
        // The presenter fetches the full User, then calls goToChat, or showError on failure.
        presenter.getUserById(user.id)
    }

    /**
     * The user travels as its string form, and this screen finishes, so going back from the chat
     * does not return here.
     */
    override fun goToChat(user: User) {
        val intent = Intent(this, SingleChatActivity::class.java)
            .putExtra("extra.OUT_CHAT_USER_NEW", user.toString())
        startActivity(intent)
        finish()
    }

    /**
     * A long press behaves exactly like a tap.
     */
    override fun proceedLongClick(position: Int) {
        onUserClick(position)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_people, menu)
        val searchView = menu.findItem(R.id.action_menu_search).actionView as SearchView
        searchView.setOnQueryTextListener(BaseSearchListener(this))
        searchView.queryHint = getString(R.string.searchtext)
        return true
    }

    /**
     * Each call clears the rows and restarts loading; an empty query reloads the full list from
     * the first page.
     */
    override fun doSearch(query: String, isSubmit: Boolean) {
        Amplitude.getInstance().logEvent("SelectGroupPeople: searching")
        if (isSubmit) {
            DisplayUtils.hideSoftKeyboard(this)
        }
        adapter.clear()
        switchToLoad(true)
        presenter.searchUsers(query)
    }

    override fun onBackPressed() {
        // Leaving by back reports a cancel to the caller.
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    /**
     * A new status-bus subscription is made on every resume and handed to the presenter, which
     * disposes it in onPause, so one is live while the screen is visible. Only the ALL_USERS
     * update redraws the list; updates for single ids are not acted on here.
     */
    override fun onResume() {
        super.onResume()
        Injection
            .provideGlobalBus()
            .observeEvents(OnlineUsersHolder.UserStatusUpdate::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.id == OnlineUsersHolder.UserStatusUpdate.ALL_USERS) {
                    adapter.notifyDataSetChanged()
                }
            }.run { presenter.onResume(this) }
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override val mainView: View get() = rvUsers

    /**
     * Retry continues from the presenter's current paging state instead of resetting it.
     */
    override fun reloadAction() {
        Amplitude.getInstance().logEvent("SelectGroupPeople: clicked on retry button")
        switchToLoad(true)
        presenter.getUsers()
    }

    /**
     * Only a successful group creation closes this screen and passes RESULT_OK up; a cancelled one
     * leaves the list open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (REQUEST_CREATE_GROUP == requestCode &&
            Activity.RESULT_OK == resultCode) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun showMain() {
        switchToMain(true)
    }

    override fun showLoading() {
        switchToLoad(true)
    }

    override fun onNewGroupClick() {
        startActivityForResult(SelectGroupPeopleActivity.getIntent(this), REQUEST_CREATE_GROUP)
    }
}
