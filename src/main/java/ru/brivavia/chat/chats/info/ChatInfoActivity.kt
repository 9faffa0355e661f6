/*
 * Shows one chat's header, notification switch and info tabs, and lets the user edit, leave or
 * delete it. The chat lives in a ChatInfoPresenterTest kept by chatViewModel; onCreate reads it
 * from the intent only when that object has none yet. The view model reports back through the View
 * methods, which this activity implements. Toolbar, header and menu are rebuilt through
 * updateToolbarParticipantsAvatar. Participant changes are forwarded to the ChatUsersFragment of
 * the people tab, if that fragment exists. Leaving or deleting ends the screen with
 * RESULT_CHAT_CLOSED.
 */
package ru.brivavia.chat.chats.info

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.activity_chat_info.*

import org.jetbrains.anko.toast

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.chat.edit.EditGroupChatActivity
import ru.brivavia.chat.edit.fragment.ChatUsersFragment
import ru.brivavia.chat.extensions.chatViewModel
import ru.brivavia.chat.extensions.displayPhoto
import ru.brivavia.chat.extensions.displayTitle
import ru.brivavia.domain.messenger.ChatModel
import ru.brivavia.domain.messenger.ChatUser
import ru.brivavia.internal.di.Injection
import ru.brivavia.user.profile.UserProfileActivity

/**
 * A chat's picture, name, status and notifications switch, with tabs of its participants (group
 * chats), documents and media. Admins edit the group and manage participants; the user can leave
 * a group or delete the chat, and then the conversation closes too (RESULT_CHAT_CLOSED).
 */
class ChatInfoActivity : BaseActivity(), ChatInfoPresenterTest.View {

    /**
     * Created in onCreate; it keeps the chat, and its view is set to this activity only between
     * onCreate and onDestroy.
     */
    private lateinit var viewModel: ChatInfoPresenterTest
    /**
     * At most one progress dialog exists; null means none is showing.
     */
    private var loadingDialog: AlertDialog? = null

    private val chat get() = viewModel.chat!!

    /**
     * Looked up on each use, so it finds the fragment that exists right now; it is null for
     * one-to-one chats and whenever no people tab is attached, and the calls that use it then do
     * nothing.
     */
    private val usersFragment get() = supportFragmentManager.fragments.filterIsInstance<ChatUsersFragment>().firstOrNull()

    /**
     * Registered as a field so that it exists before the activity starts, which
     * registerForActivityResult needs.
     */
    private val requestEdit = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) result.data?.let {
            // The edited chat replaces the held one before the header and the participant list are
            // redrawn from it.
            viewModel.chat = EditGroupChatActivity.unpackChat(it)
            updateToolbarParticipantsAvatar(viewModel.chat)
            refreshUsers()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_info)
        Amplitude.getInstance().logEvent("Opened ChatInfo")
        // The factory gets the lambda's argument as the value it takes before application.
        viewModel = chatViewModel(intent.extras) {
            ChatInfoViewModel_Factory.newInstance(
                Injection.provideChatUpdateManager(),
                Injection.provideLocalDataSource(this),
                Injection.provideMessageDataSource(),
                Injection.provideGlobalBus(),
                Injection.provideConnectionService(this),
                Injection.provideCompositeImageHelper(this),
                it,
                application
            )
        }
        // After recreation the kept chat is used, and the extra is not parsed again; the extra
        // must come from createIntent, or the !! throws.
        if (viewModel.chat == null) viewModel.chat = ChatModel.fromString(intent.getStringExtra(EXTRA_CHAT)!!)
        viewModel.view = this
        updateToolbarParticipantsAvatar(chat)
        // The switch shows "not muted", so checked means notifications are on.
        setNotificationsEnabled(!chat.muted)
        swNotifications.setOnCheckedChangeListener { button, isChecked ->
            if (button.isPressed) viewModel.resetNotificationsSettings(!isChecked)
        }
        // A tap opens a profile only in a one-to-one chat; in a group the tap does nothing.
        llChatHeader.setOnClickListener {
            if (chat.isOneToOne) startActivity(UserProfileActivity.createIntent(this, viewModel.getOtherUser().id))
        }
        initTabs()
    }

    override fun onDestroy() {
        viewModel.view = null
        // Dismisses a dialog that is still showing so it does not outlive the activity's window.
        loadingDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * Visibility rules: edit needs a group and admin rights; leave needs a group the user is still
     * in (isInChain); delete is shown in one-to-one chats, or to a group admin. A non-admin group
     * member sees only leave.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_chat_info, menu)
        val isGroup = !chat.isOneToOne
        menu.findItem(R.id.action_chat_edit).isVisible = isGroup && viewModel.isMeAdmin
        menu.findItem(R.id.action_chat_leave).isVisible = isGroup && chat.isInChain
        menu.findItem(R.id.action_chat_delete).isVisible = !isGroup || viewModel.isMeAdmin
        return true
    }

    /**
     * Handled items return true; any other item goes to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_chat_edit -> requestEdit.launch(EditGroupChatActivity.createIntent(this, chat))
            // Leaving and deleting run only after the user confirms; the result comes back as
            // onGroupLeaved or onChatRemoved.
            R.id.action_chat_leave -> confirm(R.string.chat_leave_question) {
                Amplitude.getInstance().logEvent("ChatInfo: left group")
                viewModel.leaveGroup()
            }
            R.id.action_chat_delete -> confirm(R.string.chat_delete_question) {
                Amplitude.getInstance().logEvent("ChatInfo: deleted chat")
                viewModel.removeChat()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * The action runs only on OK; cancel just closes the dialog.
     */
    private fun confirm(question: Int, action: () -> Unit) {
        AlertDialog.Builder(this)
            .setMessage(question)
            .setPositiveButton(android.R.string.ok) { _, _ -> action() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * The position goes to the view model unchanged, and it comes back in onUserRemovedFromAdmins,
     * onUserRemoved or onAddedUserAsAdmin so the fragment can update that row.
     */
    fun removeFromChainAdmins(user: ChatUser, position: Int) = viewModel.removeFromChainAdmins(user, position)

    fun removeUserFromGroup(user: ChatUser, position: Int) = viewModel.removeUserFromGroup(user, position)

    fun addToChainAdmins(user: ChatUser, position: Int) = viewModel.addToChainAdmins(user, position)

    /**
     * showLoading and showLoad both show the same single dialog; showMain hides it.
     */
    override fun showLoading() = showViewLoadingDialog()

    override fun showMain() = dismissViewLoadingDialog()

    override fun showLoad() = showViewLoadingDialog()

    /**
     * A null message falls back to the generic chat error text.
     */
    override fun showError(message: String?) {
        toast(message ?: getString(R.string.chat_error))
    }

    override fun onUserRemoved(position: Int) {
        usersFragment?.onUserRemove(position)
    }

    override fun onChatRemoved() = closeChat()

    override fun onGroupLeaved() = closeChat()

    /**
     * Sets the result before finish, so the caller learns that the conversation has to close as
     * well.
     */
    private fun closeChat() {
        setResult(RESULT_CHAT_CLOSED)
        finish()
    }

    override fun onUserRemovedFromAdmins(position: Int) {
        usersFragment?.onUserRemovedFromAdmins(position)
    }

    override fun onAddedUserAsAdmin(position: Int) {
        usersFragment?.onAddedUserAsAdmin(position)
    }

    override fun setNotificationsEnabled(isEnabled: Boolean) {
        swNotifications.isChecked = isEnabled
    }

    /**
     * A group chat's participants carry their admin mark; one-to-one chats have no people tab.
     */
    override fun initTabs() {
        // markAdmins sets the admin flag on the chat's own ChatUser objects.
        val users = if (chat.isOneToOne) null else markAdmins(chat.users)
        vpChatInfo.adapter = ChatInfoAdapter(this, supportFragmentManager, chat.id, users, viewModel.isMeAdmin, false)
        tlChatInfo.setupWithViewPager(vpChatInfo)
    }

    /**
     * Only the menu is rebuilt, and onCreateOptionsMenu then reads isMeAdmin again; the tabs keep
     * the admin flag they were created with.
     */
    override fun setMeAsAdmin() {
        invalidateOptionsMenu()
    }

    override fun addMe() = refreshUsers()

    override fun removeMe(selfUserId: Long) = refreshUsers()

    /**
     * Does nothing when no people tab is attached.
     */
    private fun refreshUsers() {
        usersFragment?.replaceAll(markAdmins(chat.users))
    }

    /**
     * onEach returns the same list after it marks each user whose id is in adminsList.
     */
    private fun markAdmins(users: ArrayList<ChatUser>) = users.onEach { it.isAdmin = it.id in chat.adminsList }

    override fun setGroupAvatar(chatAvatar: String?) {
        sdvChatAvatar.setImageURI(chatAvatar)
    }

    /**
     * Repeated calls reuse the showing dialog. It cannot be cancelled, so it stays until
     * dismissViewLoadingDialog.
     */
    override fun showViewLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = AlertDialog.Builder(this).setView(ProgressBar(this)).setCancelable(false).show()
        }
    }

    override fun dismissViewLoadingDialog() {
        loadingDialog?.dismiss()
        // Reset so that the next show builds a new dialog.
        loadingDialog = null
    }

    override fun updateToolbarParticipantsAvatar(chat: ChatModel?) {
        // A null chat leaves the screen unchanged.
        chat ?: return
        val title = chat.displayTitle(viewModel.getSelfUserId())
        setTitle(title)
        tvChatName.text = title
        setGroupAvatar(chat.displayPhoto(viewModel.getSelfUserId()))
        // The view model's status comes first, then nothing for a one-to-one chat, then the
        // participant count; a group of 5 with no status shows the count string filled with 5.
        tvChatStatus.text = when {
            viewModel.isStatusSetting() -> viewModel.getStatus()
            chat.isOneToOne -> null
            else -> getString(R.string.chat_participants_count, chat.users.size)
        }
        // An empty or null status hides the line, so no blank gap is left.
        tvChatStatus.visibility = if (tvChatStatus.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The menu depends on the chat's type and membership, which may have just changed.
        invalidateOptionsMenu()
    }

    companion object {
        /**
         * The user left or deleted the chat.
         */
        const val RESULT_CHAT_CLOSED = Activity.RESULT_FIRST_USER

        private const val EXTRA_CHAT = "extra.CHAT"

        /**
         * The chat travels as its string form, which onCreate turns back with
         * ChatModel.fromString.
         */
        fun createIntent(context: Context, chat: ChatModel): Intent =
            Intent(context, ChatInfoActivity::class.java).putExtra(EXTRA_CHAT, chat.toString())
    }
}
