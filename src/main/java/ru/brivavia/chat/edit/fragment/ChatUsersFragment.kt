/*
 * Shows a chat's participants in a RecyclerView and routes admin actions on them to the host
 * activity. ofUsers stores the users as strings in the fragment arguments, and onViewCreated
 * rebuilds them with ChatUser.fromString, then creates and starts a ChatUsersPresenter, which the
 * fragment serves through its ChatUsersPresenter.View overrides. Long-press dialogs and swipes
 * forward removals and admin changes to EditGroupChatActivity or ChatInfoActivity. Public methods
 * such as onUserRemove and onAddedUserAsAdmin then update single rows by position. The adapter's
 * items list is the shared state, and every position passed around indexes into it.
 */
package ru.brivavia.chat.edit.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.amplitude.api.Amplitude
import nz.co.trademe.covert.Covert
import ru.cherkizovo.R
import ru.brivavia.app.R as AppR
import ru.brivavia.base.BaseFragment
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.chat.chats.info.ChatInfoActivity
import ru.brivavia.chat.edit.EditGroupChatActivity
import ru.brivavia.chat.edit.delegate.ChatParticipantDelegate
import ru.brivavia.domain.files.Doc
import ru.brivavia.domain.messenger.ChatUser
import ru.brivavia.internal.di.Injection
import ru.brivavia.user.profile.UserProfileActivity
import ru.brivavia.utils.helpers.ColorGenerator
import timber.log.Timber

class ChatUsersFragment : BaseFragment(), LoadState,
        ChatUsersPresenter.View, ChatParticipantDelegate.Callback {

    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    /**
     * Being lateinit, reading it before it is assigned throws; showError reads it.
     */
    override lateinit var tvErrorMessage: TextView

    /**
     * The positions given by row callbacks, swipes and the host's update methods all index into
     * this adapter's items.
     */
    var adapter: DelegationAdapter = DelegationAdapter()
    /**
     * Assigned only when the users list is present in the arguments; otherwise replaceAll,
     * proceedLongClick, initRV and onDestroyView would throw on access.
     */
    private lateinit var presenter: ChatUsersPresenter

    /**
     * Looked up on each access through requireView, so it works only while the fragment has a
     * view.
     */
    override val mainView get() = requireView().findViewById<CoordinatorLayout>(AppR.id.vgRoot)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, with its adapter and presenter, across configuration changes while
        // the view is recreated.
        retainInstance = true
        Amplitude.getInstance().logEvent("Opened ChatUsers")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chat_users, container, false)
    }

    override fun showLoading() {
        switchToLoad(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initCrossFadeAnimator()
        addLoadAndErrorViews(requireContext())

        // getBoolean gives false for any flag absent from the arguments.
        val isAdmin = requireArguments().getBoolean(EXTRA_IS_ADMIN)
        val isFromNewGroupCreator = requireArguments().getBoolean(EXTRA_IS_FROM_NEW_GROUP_CREATOR)
        val isDotsEnabled = requireArguments().getBoolean(EXTRA_DOTS_ENABLED)

        // With no users list, no presenter is created or started.
        requireArguments().getStringArrayList(EXTRA_USERS)?.let { usersSer ->
            val users = usersSer.map { ChatUser.fromString(it) }
            val dataSource = Injection.provideAuthDataSource(requireActivity())
            presenter = ChatUsersPresenter(
                this,
                users,
                isAdmin,
                isFromNewGroupCreator,
                isDotsEnabled,
                dataSource
            )
            presenter.start()
        }
    }

    fun replaceAll(users: MutableList<ChatUser>) {
        // Updates the presenter's list and the adapter together so both hold the same users.
        presenter.users = users
        setMembers(users)
    }

    override fun proceedLongClick(position: Int) {
        // For non-admins a long press behaves like a tap and opens the profile.
        if (presenter.isAdmin) showDialog(position) else onUserClick(position)
    }

    private fun showDialog(position: Int) {
        // getOrNull and the safe cast make a stale position or a non-user row a silent no-op.
        val user = adapter.items.getOrNull(position) as? ChatUser ?: return
        // No actions are offered on the current user's own row.
        if (user.id == presenter.selfUserId) return
        Timber.i("Item is here: $user")
        // mapOf keeps insertion order, so the dialog index matches the key; for an admin, which =
        // 0 is "remove admin" and 1 is "remove user".
        val actions = if (user.isAdmin) {
            mapOf(
                0 to requireActivity().getString(R.string.chat_remove_admin),
                1 to requireActivity().getString(R.string.chat_remove_user)
            )
        } else {
            mapOf(
                0 to requireActivity().getString(R.string.chat_add_admin),
                1 to requireActivity().getString(R.string.chat_remove_user)
            )
        }

        val actionStrings = actions.values.toTypedArray()

        val dialog = AlertDialog.Builder(requireActivity())
        if (user.isAdmin) {
            dialog.setItems(actionStrings) { _, which ->
                when (which) {
                    0 -> onRemoveAdminClick(user, position)
                    1 -> onRemoveUserClick(user, position)
                }
            }.show()
        } else {
            dialog.setItems(actionStrings) { _, which ->
                when (which) {
                    0 -> onAddAdminClick(user, position)
                    1 -> onRemoveUserClick(user, position)
                }
            }.show()
        }
    }

    private fun onRemoveAdminClick(item: ChatUser, position: Int) {
        // Only ChatInfoActivity handles this; under any other host nothing happens.
        when (activity) {
            is ChatInfoActivity -> (activity as ChatInfoActivity).removeFromChainAdmins(
                item,
                position
            )
        }
    }

    private fun onRemoveUserClick(item: ChatUser, position: Int) {
        when (activity) {
            is EditGroupChatActivity -> {
                // In the group editor, removal is local: every row whose id matches is filtered
                // out of the adapter.
                adapter.replaceAll((adapter.items as List<ChatUser>).filter { it.id != item.id })
            }
            is ChatInfoActivity -> (activity as ChatInfoActivity).removeUserFromGroup(
                item,
                position
            )
        }
    }

    private fun onAddAdminClick(item: ChatUser, position: Int) {
        when (activity) {
            is ChatInfoActivity -> (activity as ChatInfoActivity).addToChainAdmins(item, position)
        }
    }

    override fun onUserClick(position: Int) {
        // Only ChatUser rows open a profile; other items or out-of-range positions are ignored.
        val item = adapter.items.getOrNull(position)
        when (item) {
            is ChatUser -> {
                startActivity(UserProfileActivity.createIntent(requireActivity(), item.id))
            }
        }
    }


    override fun initRV(isAdmin: Boolean) {

        val rvCommitData = requireView().findViewById<RecyclerView>(AppR.id.rvUsers)
        rvCommitData.layoutManager = LinearLayoutManager(requireActivity())
        (requireView().findViewById<RecyclerView>(AppR.id.rvUsers).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false

        // Swipe-to-remove is only available to chat admins
        val covert = if (isAdmin) {
            // The icon and colours drawn behind a row while it is swiped.
            val config = Covert.Config(
                R.drawable.ic_delete,
                R.color.white,
                R.color.red
            )
            Covert.with(config)
                .setIsActiveCallback { true }
                .doOnSwipe { viewHolder, _ ->
                    val position = viewHolder.absoluteAdapterPosition
                    onRemoveUser(position)
                }
                .attachTo(rvCommitData)
        } else null

        // Dots on rows appear only when the user is an admin and the presenter's dots flag is also
        // set.
        adapter.delegatesManager.addDelegate(
            ChatParticipantDelegate(
                context = requireActivity(),
                colorGenerator = ColorGenerator(requireActivity()),
                covert = covert,
                callback = this,
                isWithDots = isAdmin && presenter.isDotsEnabled,
                selfUserId = presenter.selfUserId
            )
        )

        requireView().findViewById<RecyclerView>(AppR.id.rvUsers).adapter = adapter
        Timber.i("Adapter is set")
    }

    private fun onRemoveUser(position: Int) {
        val item = (adapter.items[position] as ChatUser)
        // Swiping one's own row does nothing.
        if (item.id == presenter.selfUserId) return
        when (activity) {
            is EditGroupChatActivity -> {
                // A group still being created is handled by onUserRemoved with the position alone;
                // an existing group receives the user as well. No row is removed here.
                if (presenter.isFromNewGroupCreator) (activity as EditGroupChatActivity).onUserRemoved(
                    position
                )
                else (activity as EditGroupChatActivity).removeUserFromGroup(item, position)
            }
            is ChatInfoActivity -> (activity as ChatInfoActivity).removeUserFromGroup(
                item,
                position
            )
        }
    }

    fun onUserRemove(position: Int) {
        // Drops the row at position from the adapter without touching the presenter's list.
        this.adapter.remove(position)
        Timber.i("Removing user")
    }

    fun onUserRemovedFromAdmins(position: Int) {
        (adapter.items[position] as ChatUser).isAdmin = false
        adapter.notifyItemChanged(position)
    }

    fun onAddedUserAsAdmin(position: Int) {
        (adapter.items[position] as ChatUser).isAdmin = true
        adapter.notifyItemChanged(position)
    }

    override fun setMembers(users: List<ChatUser>) {
        Timber.i("Setting members, size=${users.size}")
        // replaceAll followed by notifyDataSetChanged redraws every row, with no per-item diff.
        adapter.replaceAll((users))
        adapter.notifyDataSetChanged()
    }

    fun getUsers(): ArrayList<ChatUser> {
        val list = adapter.items as List<ChatUser>
        // Returns a copy, so callers' edits do not change the adapter's list.
        return ArrayList(list)
    }

    override fun onDestroyView() {
        // The presenter is stopped before the view goes away; this throws if it was never created.
        presenter.stop()
        super.onDestroyView()
    }

    override fun reloadAction() {
        // Only switches back to the main view; no data is reloaded here.
        switchToMain()
    }

    override fun showError(message: String) {
        tvErrorMessage.text = message
        switchToError()
    }

    private fun getDocsFromAdapter(): List<Doc> {
        return adapter.items.filterIsInstance<Doc>()
    }

    companion object {

        /**
         * Argument key for the string-serialized users; the key's text differs from the constant's
         * name.
         */
        private const val EXTRA_USERS = "EXTRA_FOR_SEARCH"
        private const val EXTRA_IS_ADMIN = "EXTRA_IS_ADMIN"
        private const val EXTRA_IS_FROM_NEW_GROUP_CREATOR = "EXTRA_IS_FROM_NEW_GROUP_CREATOR"
        private const val EXTRA_DOTS_ENABLED = "EXTRA_DOTS_ENABLED"

        /**
         * Builds the fragment with the arguments that onViewCreated reads through
         * requireArguments, which throws if none were set.
         */
        fun ofUsers(
            users: List<ChatUser>,
            isAdmin: Boolean ,
            isFromNewGroupCreator: Boolean ,
            isDotsEnabled: Boolean
        ) =
            ChatUsersFragment().also {
                // Each user is written with toString and read back with ChatUser.fromString, so
                // the two formats must match.
                val list = ArrayList(users.map { x -> x.toString() })
                Timber.i("ChatUsers Users: $list")
                it.arguments =
                    Bundle().apply {
                        putStringArrayList(EXTRA_USERS, list)
                        putBoolean(
                            EXTRA_IS_ADMIN,
                            isAdmin
                        )
                        putBoolean(
                            EXTRA_IS_FROM_NEW_GROUP_CREATOR,
                            isFromNewGroupCreator
                        )
                        putBoolean(
                            EXTRA_DOTS_ENABLED,
                            isDotsEnabled
                        )
                    }
            }
    }
}
