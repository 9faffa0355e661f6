/*
 * Shows a user list that can be searched and scrolled page by page, so the user can pick group
 * participants, then returns the added and removed selections to the caller. The caller builds the
 * launch Intent with navigate (view models) or navigateComplex (users as strings). onCreate reads
 * those extras, builds the presenter and then the recycler view, whose delegate tracks the checked
 * items. Search text goes to doSearch, which clears the list and asks the presenter for either a
 * full load or an autocomplete. Results come back through onUsersLoaded or showError, and the add
 * button puts the presenter's added and removed lists into the result.
 */
package ru.brivavia.group.modify.addparticipant

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.activity_add_participant.*

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.BaseSearchWatcherListener
import ru.brivavia.base.extensions.DEFAULT_DELAY_MS
import ru.brivavia.base.extensions.hideSoftKeyboard
import ru.brivavia.base.pagination.InfiniteScrollListener
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.domain.users.User
import ru.brivavia.internal.di.Injection

class AddParticipantActivity : BaseActivity(),
        ParticipantDelegate.Callback,
        BaseSearchWatcherListener.SearchEventListener,
        ParticipantPresenter.View,
        LoadState {

    private lateinit var presenter: ParticipantPresenter
    private lateinit var adapter: AddParticipantAdapter
    private lateinit var participantDelegate: ParticipantDelegate
    /**
     * Holds the trimmed text of the last search; because it starts empty, a query that trims to
     * empty is ignored until some other query has run.
     */
    private var lastSearchQuery = ""

    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView

    override val mainView: View
        get() = vgMain

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_participant)

        initCrossFadeAnimator()
        addLoadAndErrorViews(this)

        Amplitude.getInstance().logEvent("Opened AddParticipant")

        // Only navigateComplex sets this extra; each string is parsed back with User.fromJson, and
        // the list is null when the extra is absent.
        val participants = intent.getStringArrayListExtra(EXTRA_TEXT_PARTICIPANTS)
                ?.map { User.fromJson(it) }
        val needInitialCheck = intent.getBooleanExtra(EXTRA_NEED_CHECK_INITIAL,
                false)
        // Only navigate sets this extra, so it is null when the screen is opened through
        // navigateComplex.
        val viewModels =
                intent.getParcelableArrayListExtra<UserViewModel>(EXTRA_PARTICIPANTS)

        // The presenter must exist before initRecyclerView, which reads
        // presenter.needCheckInitial.
        presenter = ParticipantPresenter(
                this,
                needInitialCheck,
                viewModels,
                participants?.let { ArrayList(it) },
                Injection.provideGetMyOfflineUser(this),
                Injection.provideLoadUsersUseCase(this),
                Injection.provideAutompleteUsersUseCase(this),
                Injection.uiScheduler
        )
        initRecyclerView()
        setListeners()

        // participantDelegate exists only after initRecyclerView, so this call must follow it;
        // with nothing pre-checked the button starts hidden.
        updateBtnAddCount(participantDelegate.checkedUsers.size)
        presenter.start()
    }

    private fun initRecyclerView() {
        rvUsers.layoutManager = LinearLayoutManager(this)

        adapter = AddParticipantAdapter()

        // Pre-checks the passed view models only when the presenter asks for it; navigateComplex
        // never sets EXTRA_PARTICIPANTS, so in that case the elvis fallback gives an empty list.
        val checkedUsers: ArrayList<UserViewModel> = if (presenter.needCheckInitial) {
            intent.getParcelableArrayListExtra<UserViewModel>(EXTRA_PARTICIPANTS) ?: arrayListOf()
        } else {
            arrayListOf()
        }

        participantDelegate = ParticipantDelegate(
                this, checkedUsers, adapter, this)

        adapter.delegatesManager.addDelegate(participantDelegate)

        rvUsers.adapter = adapter
        // As the list scrolls, the listener passes its value to presenter.loadUsers to fetch the
        // next page, which arrives through onUsersLoaded.
        rvUsers.addOnScrollListener(InfiniteScrollListener(rvUsers, adapter) { presenter.loadUsers(it) })
    }

    private fun setListeners() {
        etSearch.addTextChangedListener(
                BaseSearchWatcherListener(this, 200L)
        )

        vgAddParticipants.setOnClickListener(object : View.OnClickListener {
            // Ignores repeated clicks until the delay has passed
            private var notClicked = true
            override fun onClick(view: View) {
                if (notClicked) {
                    notClicked = false
                    hideSoftKeyboard()

                    // Both branches store the same two presenter lists; the complex branch first
                    // copies each into a new ArrayList.
                    if (presenter.isComplex) {
                        val data = Intent()
                        data.putExtra(
                                EXTRA_ADDED_PARTICIPANTS, ArrayList(presenter.addedParticipants)
                        )

                        data.putExtra(
                                EXTRA_REMOVED_PARTICIPANTS, ArrayList(presenter.removedParticipants)
                        )

                        setResult(Activity.RESULT_OK, data)

                    } else {
                        val data = Intent()
                        data.putExtra(EXTRA_ADDED_PARTICIPANTS,
                                presenter.addedParticipants
                        )
                        data.putExtra(EXTRA_REMOVED_PARTICIPANTS,
                                presenter.removedParticipants
                        )
                        setResult(Activity.RESULT_OK, data)
                    }

                    finish()
                    view.postDelayed({
                        notClicked = true
                    }, DEFAULT_DELAY_MS)
                }
            }
        })
    }

    /**
     * Refreshes the button from the delegate's checked set first, then tells the presenter about
     * the change.
     */
    override fun onItemClick(userViewModel: UserViewModel, isChecked: Boolean) {
        Amplitude.getInstance().logEvent("AddParticipant: clicked on item")
        updateBtnAddCount(participantDelegate.checkedUsers.size)
        presenter.updateParticipantStatus(userViewModel, isChecked)
    }

    /**
     * A count of 0 hides the button; a count of 3, for example, shows it with the action text
     * formatted with 3.
     */
    private fun updateBtnAddCount(count: Int) {
        if (count == 0) {
            vgAddParticipants.visibility = View.GONE

        } else {
            vgAddParticipants.visibility = View.VISIBLE
            tvActionAdd.text = getString(R.string.group_add_participant_action_add, count)
        }
    }

    /**
     * Appends rather than replaces, so pages from loadUsers build up; doSearch is what clears the
     * list for a new query.
     */
    override fun onUsersLoaded(users: List<UserViewModel>) {
        switchToMain()

        adapter.addAll(users)
    }

    override fun showError(text: String?) {
        tvErrorMessage.text = text
        switchToError()
    }

    override fun doSearch(query: String) {
        Amplitude.getInstance().logEvent("AddParticipant: searching")

        // Trimming makes "  anna " and "anna" the same query, so the second one does not reload
        // the list.
        if (query.trim() == lastSearchQuery) return
        lastSearchQuery = query.trim()

        adapter.clear()

        switchToLoad()

        // An empty query falls back to the full paged list; any other text goes to autocomplete.
        if (lastSearchQuery.isEmpty()) {
            presenter.loadUsers()
        } else {
            presenter.autocompleteUsers(lastSearchQuery)
        }
    }

    /**
     * A retry from the error state always reloads the full list, even if a search query is still
     * set.
     */
    override fun reloadAction() {
        switchToLoad()
        presenter.loadUsers()
    }

    companion object {

        private const val EXTRA_TEXT_PARTICIPANTS =
                "ru.cherkizovo.EXTRA_TEXT_PARTICIPANTS"
        private const val EXTRA_PARTICIPANTS =
                "ru.cherkizovo.EXTRA_PARTICIPANTS"
        private const val EXTRA_NEED_CHECK_INITIAL =
                "ru.cherkizovo.EXTRA_NEED_CHECK_INITIAL"

        private const val EXTRA_ADDED_PARTICIPANTS =
                "ru.cherkizovo.EXTRA_ADDED_PARTICIPANTS"

        private const val EXTRA_REMOVED_PARTICIPANTS =
                "ru.cherkizovo.EXTRA_REMOVED_PARTICIPANTS"

        /**
         * Puts the view models in EXTRA_PARTICIPANTS, which onCreate passes to the presenter and,
         * when needCheckInitial is true, also pre-checks.
         */
        fun navigate(
                context: Context,
                needCheckInitial: Boolean,
                participants: ArrayList<UserViewModel>
        ): Intent {

            return Intent(context, AddParticipantActivity::class.java).apply {
                putExtra(EXTRA_PARTICIPANTS, participants)
                putExtra(EXTRA_NEED_CHECK_INITIAL, needCheckInitial)
            }
        }

        /**
         * Sends each user as its toString text, which onCreate turns back into users with
         * User.fromJson; no view model extra is set.
         */
        fun navigateComplex(
                context: Context,
                needCheckInitial: Boolean,
                participants: ArrayList<User>
        ): Intent {

            return Intent(context, AddParticipantActivity::class.java).apply {
                putStringArrayListExtra(EXTRA_TEXT_PARTICIPANTS,
                        ArrayList(participants.map { it.toString() })
                )
                putExtra(EXTRA_NEED_CHECK_INITIAL, needCheckInitial)
            }
        }

        /**
         * Returns null when data is null or the extra is missing, for example when the screen
         * closed without the add button.
         */
        fun unpackAddedParticipants(data: Intent?): ArrayList<UserViewModel>? {
            return data?.getParcelableArrayListExtra(EXTRA_ADDED_PARTICIPANTS)
        }

        /**
         * Same rules as unpackAddedParticipants, reading the removed list instead.
         */
        fun unpackRemovedParticipants(data: Intent?): ArrayList<UserViewModel>? {
            return data?.getParcelableArrayListExtra(EXTRA_REMOVED_PARTICIPANTS)
        }
    }
}
