package ru.brivavia.chat.chats

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager

import com.amplitude.api.Amplitude
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_search_chat.*

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.BaseSearchListener
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.chat.chats.single.delegates.ChatMessageListAdapter
import ru.brivavia.chat.extensions.chatViewModel
import ru.brivavia.data.files.FilesNetworkRepositoryImpl
import ru.brivavia.domain.messenger.ChatModel
import ru.brivavia.domain.messenger.message.MessageModel
import ru.brivavia.internal.di.Injection

/**
 * Searches the messages of one chat. A tapped message is handed back to the chat, which shows it
 * among its neighbours; a tapped link opens in the app or the browser.
 */
class SearchChatActivity : BaseActivity(), LoadState, BaseSearchListener.SearchEventListener,
    ChatMessageListAdapter.ChatAdapterCallback {

    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView
    override val mainView: View get() = rvFoundMessages

    private val adapter = ChatMessageListAdapter(this)
    private lateinit var viewModel: SearchChatViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_chat)
        Amplitude.getInstance().logEvent("Opened SearchChat")
        initCrossFadeAnimator()
        addLoadAndErrorViews(this, R.string.chat_search_not_found)
        viewModel = chatViewModel(intent.extras) {
            SearchChatViewModel_Factory.newInstance(
                Injection.provideChatUpdateManager(),
                Injection.provideMessageDataSource(),
                FilesNetworkRepositoryImpl(Injection.provideNetworkSettings(this), this),
                Injection.provideDownloadFile(this),
                Injection.provideConnectionService(this),
                Injection.provideLocalDataSource(this),
                Injection.provideNetworkSettings(this),
                Injection.providePhotoDataSource(this),
                Injection.provideVideoDataSource(this),
                Injection.provideFileDataSource(this),
                Injection.provideCompositeImageHelper(this),
                Injection.provideGlobalBus(),
                it,
                Gson(),
                application
            )
        }
        rvFoundMessages.layoutManager = LinearLayoutManager(this)
        rvFoundMessages.adapter = adapter
        viewModel.onMessagesLoaded.observe(this) {
            adapter.setMessages(it)
            switchToMain(true)
        }
        viewModel.onMessageNotFound.observe(this) {
            adapter.setMessages(emptyList())
            switchToEmpty(true)
        }
        viewModel.startActivityIntent.observe(this) { event -> event.getContentIfNotHandled()?.let { startActivity(it) } }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_people, menu)
        val item = menu.findItem(R.id.action_menu_search)
        (item.actionView as SearchView).setOnQueryTextListener(BaseSearchListener(this, 500L))
        item.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem) = true

            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                finish()
                return true
            }
        })
        item.expandActionView()
        return true
    }

    override fun doSearch(query: String, isSubmit: Boolean) {
        if (isSubmit) Amplitude.getInstance().logEvent("SearchChat: searching")
        viewModel.searchMessage(query)
    }

    override fun onMessageClick(message: MessageModel) {
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_MESSAGE_ID, message.id))
        finish()
    }

    override fun onMessageLinkClick(link: String) {
        viewModel.onMessageLinkClicked(link)
    }

    override fun reloadAction() {
        switchToMain(true)
    }

    companion object {
        private const val EXTRA_MESSAGE_ID = "extra.MESSAGE_ID"

        fun createIntent(context: Context, chat: ChatModel): Intent =
            Intent(context, SearchChatActivity::class.java).putExtra("extra.CHAT", chat.toString())

        fun unpackMessageId(data: Intent): Long = data.getLongExtra(EXTRA_MESSAGE_ID, 0)
    }
}
