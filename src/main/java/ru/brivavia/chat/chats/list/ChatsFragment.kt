/*
 * Lists the user's chats in a paged, pull-to-refresh list and shows a loading, empty or error
 * state through LoadState. The adapter and view model are made once per fragment in onCreate,
 * while the list views are wired again each time a view is created. Page data flows from
 * ChatsFragmentViewModel into showChats through LiveData. Errors show the error state, whose
 * reload button calls reloadAction.
 */
package ru.brivavia.chat.chats.list

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.amplitude.api.Amplitude

import kotlinx.android.synthetic.main.fragment_chats.view.*

import ru.cherkizovo.R
import ru.brivavia.base.BaseFragment
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.pagination.InfiniteScrollListener
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.chat.chats.SingleChatActivity
import ru.brivavia.chat.extensions.chatViewModel
import ru.brivavia.chat.new_chat.NewChatActivity
import ru.brivavia.domain.messenger.ChatModel
import ru.brivavia.internal.di.Injection

/**
 * The messenger tab: the user's chats; a tap opens the chat, the button starts a new one.
 */
class ChatsFragment : BaseFragment(), LoadState {

    /**
     * Set up by initCrossFadeAnimator and addLoadAndErrorViews in onViewCreated, before any state
     * switch.
     */
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView
    /**
     * The refresh layout is the main content that LoadState fades in and out.
     */
    override val mainView: View get() = requireView().srlChats

    private val adapter = DelegationAdapter()
    private lateinit var viewModel: ChatsFragmentViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Amplitude.getInstance().logEvent("Opened Chats")
        // Passes no saved-state extras; the lambda builds the view model, shared with other
        // screens through newViewModel.
        viewModel = chatViewModel(null) { newViewModel(requireContext()) }
        adapter.delegatesManager.addDelegate(
            ChatDelegate(requireContext(), viewModel.selfUserId, viewModel.imageHelper.colorGenerator, false) {
                Amplitude.getInstance().logEvent("Chats: clicked on chat")
                startActivity(SingleChatActivity.createIntent(requireContext(), it))
            })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_chats, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The animator must exist before addLoadAndErrorViews and switchToLoad use it.
        initCrossFadeAnimator()
        addLoadAndErrorViews(requireContext(), R.string.chat_list_empty)
        switchToLoad()
        with(view) {
            rvChats.layoutManager = LinearLayoutManager(context)
            rvChats.adapter = adapter
            // The view model ignores these calls after the last page.
            rvChats.addOnScrollListener(InfiniteScrollListener(rvChats, adapter) { viewModel.loadMore() })
            // Reloads from the first page; the spinner stops in showChats or in the error
            // observer.
            srlChats.setOnRefreshListener { viewModel.load() }
            fabChat.setOnClickListener {
                Amplitude.getInstance().logEvent("Chats: clicked on new chat")
                startActivity(NewChatActivity.getIntent(context))
            }
        }
        // Bound to the view's lifecycle, so observers from a destroyed view stop and are not
        // doubled when the view is made again.
        viewModel.onChatsLoaded.observe(viewLifecycleOwner) { showChats(it) }
        viewModel.onError.observe(viewLifecycleOwner) {
            requireView().srlChats.isRefreshing = false
            tvErrorMessage.text = it
            // The message can be empty, since the view model sends an empty string when the error
            // has no message.
            switchToError(true)
        }
    }

    private fun showChats(chats: List<ChatModel>) {
        requireView().srlChats.isRefreshing = false
        // Each update gives the whole list, so the adapter content is replaced rather than
        // appended.
        adapter.replaceAll(chats)
        if (chats.isEmpty()) switchToEmpty(true) else switchToMain(true)
    }

    /**
     * Shows the loading state at once, then fetches the first page again.
     */
    override fun reloadAction() {
        switchToLoad(true)
        viewModel.load()
    }

    companion object {
        /**
         * Also used by the chat selection, which lists the same chats.
         */
        fun newViewModel(context: Context): ChatsFragmentViewModel = ChatsFragmentViewModel_Factory.newInstance(
            Injection.provideGetAllSettingsUseCase(context),
            Injection.provideGlobalBus(),
            Injection.provideLocalDataSource(context),
            Injection.provideConnectionService(context),
            Injection.provideMessageDataSource(),
            Injection.provideCompositeImageHelper(context),
            context.applicationContext as Application
        )
    }
}
