/*
 * Picks colleagues either for a new group or to add to an existing one, chosen by EXTRA_IS_ADDING.
 * The list is paged, can be searched, and is backed by SelectGroupPeopleViewModel, which keeps the
 * chosen people across searches. The done button, shown only while someone is chosen, returns the
 * people as ChatUser strings in adding mode. Otherwise it opens the group editor and passes that
 * editor's success back to its own caller.
 */
package ru.brivavia.chat.chats.select

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.activity_select_group_people.*

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.BaseSearchListener
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.pagination.InfiniteScrollListener
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.chat.edit.EditGroupChatActivity
import ru.brivavia.chat.extensions.chatViewModel
import ru.brivavia.domain.messenger.ChatUser
import ru.brivavia.internal.di.Injection
import ru.brivavia.user.profile.UserProfileActivity

/**
 * Chooses people for a new group chat, whose name and picture are then set in the group editor,
 * or people to add to a group (the result, see [unpackUsers]).
 */
class SelectGroupPeopleActivity : BaseActivity(), LoadState, SelectPeopleDelegate.Callback,
    BaseSearchListener.SearchEventListener {

    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView
    /**
     * The list is the content that LoadState switches to and from.
     */
    override val mainView: View get() = rvPeople

    private val adapter = DelegationAdapter()
    private lateinit var viewModel: SelectGroupPeopleViewModel

    /**
     * Registered before start. Success in the group editor ends this screen with RESULT_OK too; a
     * cancelled editor leaves the selection open.
     */
    private val requestCreateGroup = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_group_people)
        Amplitude.getInstance().logEvent("Opened SelectGroupPeople")
        // false, the default, means building a new group.
        val isAdding = intent.getBooleanExtra(EXTRA_IS_ADDING, false)
        setTitle(if (isAdding) R.string.chat_add_people else R.string.la_new_group)
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        switchToLoad()
        viewModel = chatViewModel(intent.extras) {
            SelectGroupPeopleViewModel_Factory.newInstance(
                Injection.provideLocalDataSource(this),
                Injection.provideUsersDataSource(),
                Injection.provideGlobalBus(),
                Injection.provideColorGenerator(this),
                it,
                application
            )
        }
        // This activity is the delegate's click callback, for both rows and photos.
        adapter.delegatesManager.addDelegate(SelectPeopleDelegate(this, this, viewModel.colorGenerator))
        rvPeople.layoutManager = LinearLayoutManager(this)
        rvPeople.adapter = adapter
        // The view model ignores these calls after the last page.
        rvPeople.addOnScrollListener(InfiniteScrollListener(rvPeople, adapter) { viewModel.loadMore() })
        fabPeopleDone.setOnClickListener {
            // A snapshot in the order people were chosen.
            val users = viewModel.selected.toList()
            if (isAdding) {
                // Each user goes as its string form; unpackUsers turns them back.
                setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra(EXTRA_USERS, ArrayList(users.map { it.toString() })))
                finish()
            } else {
                requestCreateGroup.launch(EditGroupChatActivity.createIntentForNewGroup(this, users))
            }
        }
        // Sets the first visibility; a view model kept across recreation can already hold people.
        showDoneButton()

        viewModel.onUsersLoaded.observe(this) {
            adapter.replaceAll(it)
            // An empty page or search shows the empty state.
            if (it.isEmpty()) switchToEmpty(true) else switchToMain(true)
        }
        viewModel.onError.observe(this) {
            tvErrorMessage.text = it
            switchToError(true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_people, menu)
        (menu.findItem(R.id.action_menu_search).actionView as SearchView).setOnQueryTextListener(BaseSearchListener(this))
        return true
    }

    /**
     * Every query change and submit start a new search; isSubmit is not used.
     */
    override fun doSearch(query: String, isSubmit: Boolean) {
        switchToLoad(true)
        viewModel.search(query)
    }

    override fun onItemClick(user: ChatUser?, position: Int) {
        // Rows without a user are ignored.
        user ?: return
        viewModel.toggle(user)
        // The button follows the selection after each toggle.
        showDoneButton()
    }

    override fun onPhotoClick(user: ChatUser?, position: Int) {
        user?.let { startActivity(UserProfileActivity.createIntent(this, it.id)) }
    }

    /**
     * Hidden while nobody is chosen, so an empty group cannot be confirmed.
     */
    private fun showDoneButton() {
        fabPeopleDone.visibility = if (viewModel.selected.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Reloads with the current query, which the view model keeps.
     */
    override fun reloadAction() {
        switchToLoad(true)
        viewModel.load()
    }

    companion object {
        private const val EXTRA_IS_ADDING = "extra.IS_ADDING"
        private const val EXTRA_USERS = "extra.USERS"

        fun getIntent(context: Context): Intent = Intent(context, SelectGroupPeopleActivity::class.java)

        /**
         * Chooses people to add to a group that already has [users].
         */
        fun getIntentForAdding(context: Context, users: List<ChatUser>): Intent = getIntent(context)
            .putExtra(EXTRA_IS_ADDING, true)
            .putStringArrayListExtra("CHAT_USERS", ArrayList(users.map { it.toString() }))

        /**
         * A missing extra gives an empty list.
         */
        fun unpackUsers(data: Intent): List<ChatUser> =
            data.getStringArrayListExtra(EXTRA_USERS).orEmpty().map { ChatUser.fromString(it) }
    }
}
