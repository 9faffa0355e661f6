/*
 * Lets the user tick chats in a chat list that reuses the chat list's view model, and returns the
 * ticks as the activity result. Loaded pages go through the onChatsLoaded observer, which marks
 * the chats already in selected, then fills the adapter and switches between the main, empty and
 * error views. Each tap goes through toggle, which keeps each chat's isInActionMode flag and the
 * selected list in step and shows the send button only while something is ticked. The caller reads
 * the result with unpackSelectedChats and unpackChatForOpen.
 */
package ru.brivavia.chat.chats.single.selection

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.amplitude.api.Amplitude
import com.google.gson.Gson

import kotlinx.android.synthetic.main.fragment_chats.*

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.pagination.InfiniteScrollListener
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.chat.chats.list.ChatDelegate
import ru.brivavia.chat.chats.list.ChatsFragment
import ru.brivavia.chat.chats.list.ChatsFragmentViewModel
import ru.brivavia.chat.extensions.chatViewModel
import ru.brivavia.domain.messenger.ChatModel

/**
 * Picks the chats to forward messages or shared content to. The result holds the chosen chats and
 * the one to open afterwards, the first chosen.
 */
class ChatSelectionActivity : BaseActivity(), LoadState {

    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView
    /**
     * The refresh layout is the view that the load, error and empty states are switched against.
     */
    override val mainView: View get() = srlChats

    private val adapter = DelegationAdapter()
    /**
     * Ticked chats in tap order. The first of them becomes the chat to open.
     */
    private val selected = ArrayList<ChatModel>()
    private lateinit var viewModel: ChatsFragmentViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_selection)
        Amplitude.getInstance().logEvent("Opened ChatSelection")
        // The same screen serves both sharing and forwarding. Only the title changes.
        setTitle(if (intent.getBooleanExtra(EXTRA_IS_SHARING, false)) R.string.chat_share_title else R.string.chat_forward_title)
        initCrossFadeAnimator()
        addLoadAndErrorViews(this, R.string.chat_list_empty)
        // The loading view is shown until the first onChatsLoaded or onError arrives.
        switchToLoad()
        viewModel = chatViewModel(null) { ChatsFragment.newViewModel(this) }

        // Taps on chat rows go to toggle instead of opening the chat.
        adapter.delegatesManager.addDelegate(ChatDelegate(this, viewModel.selfUserId, viewModel.imageHelper.colorGenerator, true) { toggle(it) })
        rvChats.layoutManager = LinearLayoutManager(this)
        rvChats.adapter = adapter
        // Reaching the end of the list asks the view model for the next page, and pull-to-refresh
        // reloads from the start.
        rvChats.addOnScrollListener(InfiniteScrollListener(rvChats, adapter) { viewModel.loadMore() })
        srlChats.setOnRefreshListener { viewModel.load() }
        fabChat.setImageResource(android.R.drawable.ic_menu_send)
        // Hidden until toggle ticks a chat.
        fabChat.visibility = View.GONE
        fabChat.setOnClickListener {
            Amplitude.getInstance().logEvent("ChatSelection: clicked on send")
            // The button is visible only while selected has at least one chat, so first() always
            // finds one. The list is packed as one string from its toString, the form
            // unpackSelectedChats parses.
            setResult(Activity.RESULT_OK, Intent()
                .putExtra(EXTRA_CHATS, selected.toString())
                .putExtra(EXTRA_CHAT_FOR_OPEN, selected.first().toString()))
            finish()
        }

        viewModel.onChatsLoaded.observe(this) { chats ->
            srlChats.isRefreshing = false
            // Reloaded chats are marked by equality with the ticked ones, so ticks survive a
            // refresh or a new page.
            chats.forEach { it.isInActionMode = it in selected }
            adapter.replaceAll(chats)
            // An empty result shows the empty view, using the chat_list_empty text given to
            // addLoadAndErrorViews.
            if (chats.isEmpty()) switchToEmpty(true) else switchToMain(true)
        }
        viewModel.onError.observe(this) {
            // Stops the refresh spinner, then shows the view model's message in the error view.
            srlChats.isRefreshing = false
            tvErrorMessage.text = it
            switchToError(true)
        }
    }

    /**
     * Flips one chat between ticked and unticked, keeping its flag, the selected list and its row
     * in step.
     */
    private fun toggle(chat: ChatModel) {
        chat.isInActionMode = !chat.isInActionMode
        if (chat.isInActionMode) selected.add(chat) else selected.remove(chat)
        // Only the row of this chat is redrawn, found by its index in the adapter.
        adapter.notifyItemChanged(adapter.items.indexOf(chat))
        fabChat.visibility = if (selected.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Shows the loading view again before reloading the list.
     */
    override fun reloadAction() {
        switchToLoad(true)
        viewModel.load()
    }

    companion object {
        /**
         * Private keys, so callers go through getIntent and the unpack functions.
         */
        private const val EXTRA_IS_SHARING = "extra.IS_SHARING"
        private const val EXTRA_CHATS = "extra.SELECTED_CHATS"
        private const val EXTRA_CHAT_FOR_OPEN = "extra.CHAT_FOR_OPEN"

        /**
         * isSharing picks the title. The caller receives the result through the unpack functions
         * below.
         */
        fun getIntent(context: Context, isSharing: Boolean): Intent =
            Intent(context, ChatSelectionActivity::class.java).putExtra(EXTRA_IS_SHARING, isSharing)

        /**
         * Reads the JSON array that toString() of the selected list gives.
         */
        fun unpackSelectedChats(data: Intent): ArrayList<ChatModel>? =
            data.getStringExtra(EXTRA_CHATS)?.let { ArrayList(Gson().fromJson(it, Array<ChatModel>::class.java).toList()) }

        /**
         * Null when the result carries no chat to open.
         */
        fun unpackChatForOpen(data: Intent): ChatModel? = data.getStringExtra(EXTRA_CHAT_FOR_OPEN)?.let { ChatModel.fromString(it) }
    }
}
