/*
 * Edits a group chat's name, picture and member list, and saves them through
 * EditGroupChatViewModel. The view model is built from the intent extras: "extra.CHAT" for an
 * existing chat, or "extra.CHAT_USERS" for a new group. Its chat decides between the create and
 * edit paths. The members live in ChatUsersFragment, which the add-people result, swipe removals
 * and the save action all read or change. Saving goes through the view model's LiveData: onSaving
 * toggles the progress bar, onError shows a toast, and onSaved finishes the screen. For a new
 * group, onSaved first opens the created chat. In every case it returns the chat as an EXTRA_CHAT
 * string that unpackChat reads.
 */
package ru.brivavia.chat.edit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts

import com.amplitude.api.Amplitude

import java.io.File

import kotlinx.android.synthetic.main.activity_edit_group_chat.*

import org.jetbrains.anko.toast

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.chat.chats.SingleChatActivity
import ru.brivavia.chat.chats.select.SelectGroupPeopleActivity
import ru.brivavia.chat.edit.fragment.ChatUsersFragment
import ru.brivavia.chat.extensions.chatViewModel
import ru.brivavia.domain.messenger.ChatModel
import ru.brivavia.domain.messenger.ChatUser
import ru.brivavia.internal.di.Injection

/**
 * The name, picture and members of a new group chat, which opens once created, or of an existing
 * one, handed back as the result once saved (see [unpackChat]). Members are added or removed in
 * the list and sent with the rest on saving.
 */
class EditGroupChatActivity : BaseActivity() {

    /**
     * Created in onCreate. The intent extras are handed to chatViewModel, and its handle becomes
     * the view model's SavedStateHandle.
     */
    private lateinit var viewModel: EditGroupChatViewModel

    /**
     * Looked up on every access, so it always returns the fragment that the fragment manager
     * currently holds, including one restored after recreation.
     */
    private val usersFragment get() = supportFragmentManager.findFragmentById(R.id.vgChatUsers) as ChatUsersFragment

    /**
     * Registered as a field initializer, because the activity result API requires registration
     * before the activity is started.
     */
    private val requestAddPeople = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) result.data?.let {
            // Appends the chosen people to the current members and replaces the fragment's list
            // with the union.
            usersFragment.replaceAll(ArrayList(usersFragment.getUsers() + SelectGroupPeopleActivity.unpackUsers(it)))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_group_chat)
        Amplitude.getInstance().logEvent("Opened EditGroupChat")
        viewModel = chatViewModel(intent.extras) {
            EditGroupChatViewModel_Factory.newInstance(
                Injection.providePhotoDataSource(this),
                Injection.provideLocalDataSource(this),
                Injection.provideMessageDataSource(),
                Injection.provideGlobalBus(),
                it,
                application
            )
        }
        val chat = viewModel.chat
        setTitle(if (chat == null) R.string.la_new_group else R.string.chat_edit_title)
        // Only on first creation. After recreation, the restored fragment and the typed name are
        // kept instead of being reset.
        if (savedInstanceState == null) {
            etGroupName.setText(chat?.title)
            supportFragmentManager.beginTransaction()
                .replace(R.id.vgChatUsers, ChatUsersFragment.ofUsers(viewModel.users, true, chat == null, false))
                .commit()
        }
        // Shows the chat's saved photo first. onAvatarPicked below is observed later, so a picture
        // already picked before recreation is redelivered and replaces it.
        sdvGroupAvatar.setImageURI(chat?.photo)
        sdvGroupAvatar.setOnClickListener { viewModel.pickAvatar(this) }
        tvAddPeople.setOnClickListener {
            // The current members go to the picker, and the picked people come back through
            // requestAddPeople.
            requestAddPeople.launch(SelectGroupPeopleActivity.getIntentForAdding(this, usersFragment.getUsers()))
        }

        // The view model posts a local file path, which is shown as a file URI.
        viewModel.onAvatarPicked.observe(this) { sdvGroupAvatar.setImageURI(Uri.fromFile(File(it))) }
        viewModel.onSaving.observe(this) { pbSaving.visibility = if (it) View.VISIBLE else View.GONE }
        // A toast is shown only when getContentIfNotHandled gives content.
        viewModel.onError.observe(this) { event -> event.getContentIfNotHandled()?.let { toast(it) } }
        // chat is the value read in onCreate, so it tells apart a newly made group from an edited
        // one.
        viewModel.onSaved.observe(this) { event ->
            event.getContentIfNotHandled()?.let {
                // A new group opens its chat before this screen finishes. Both cases return the
                // saved chat.
                if (chat == null) startActivity(SingleChatActivity.createIntent(this, it))
                setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_CHAT, it.toString()))
                finish()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_edit_group_chat, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Other menu items, such as Home, go to the base class.
        if (item.itemId != R.id.action_group_save) return super.onOptionsItemSelected(item)
        Amplitude.getInstance().logEvent("EditGroupChat: clicked on save")
        // The name is trimmed here. A blank name is rejected by the view model.
        viewModel.save(etGroupName.text.toString().trim(), usersFragment.getUsers())
        return true
    }

    /**
     * A member swiped away from a group being made.
     */
    fun onUserRemoved(position: Int) {
        // Removal only changes the fragment's list. The server learns of it when save compares the
        // members.
        usersFragment.onUserRemove(position)
    }

    /**
     * A member swiped away from an existing group; the group changes on saving.
     */
    fun removeUserFromGroup(user: ChatUser, position: Int) = onUserRemoved(position)

    companion object {
        // The same key as the view model's "extra.CHAT", so the chat passed in is what the view
        // model edits.
        private const val EXTRA_CHAT = "extra.CHAT"

        fun createIntent(context: Context, chat: ChatModel): Intent =
            Intent(context, EditGroupChatActivity::class.java).putExtra(EXTRA_CHAT, chat.toString())

        // Each member is put as its toString under "extra.CHAT_USERS", which the view model parses
        // with ChatUser.fromString.
        fun createIntentForNewGroup(context: Context, users: List<ChatUser>): Intent =
            Intent(context, EditGroupChatActivity::class.java)
                .putStringArrayListExtra("extra.CHAT_USERS", ArrayList(users.map { it.toString() }))

        // The intent must carry EXTRA_CHAT. Otherwise !! throws a NullPointerException.
        fun unpackChat(data: Intent): ChatModel = ChatModel.fromString(data.getStringExtra(EXTRA_CHAT)!!)
    }
}
