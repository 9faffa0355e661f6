/*
 * Shows a paged list of documents (folders, files, wikis and, in chats, media) for the source
 * chosen by the arguments: a group, folder, chat, network, the current user, or a search screen.
 * The companion factories write that source into the arguments bundle. onCreate builds the adapter
 * delegates from it, and onViewCreated builds the presenter only while the adapter is empty, so a
 * retained instance keeps its list and presenter when its view is recreated. The presenter calls
 * back through the View methods, and the fragment switches between load, error, empty, main and
 * private-group states. Downloads go through a storage-permission check, and the fullscreen viewer
 * hands back pages it loaded so paging can carry on.
 */
package ru.brivavia.group.docs

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity.RESULT_OK
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.amplitude.api.Amplitude

import java.io.File

import kotlinx.android.synthetic.main.fragment_group_docs.*

import org.jetbrains.anko.toast

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

import ru.cherkizovo.R
import ru.brivavia.base.BaseFragment
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.pagination.InfiniteScrollListener
import ru.brivavia.base.pagination.LoadMoreDelegate
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.base.utils.ContextUtils
import ru.brivavia.base.utils.SharingUtils
import ru.brivavia.domain.files.Doc
import ru.brivavia.domain.files.DocumentType
import ru.brivavia.domain.publications.AttachedWikiesShort
import ru.brivavia.domain.publications.Attachment
import ru.brivavia.fullscreenimage.FullscreenData
import ru.brivavia.fullscreenimage.docs.FullscreenDocsActivity
import ru.brivavia.group.docs.delegates.GroupFileDelegate
import ru.brivavia.group.docs.delegates.GroupFolderDelegate
import ru.brivavia.group.docs.delegates.GroupMediaDelegate
import ru.brivavia.group.docs.delegates.GroupWikiDelegate
import ru.brivavia.group.docs.wiki.WikiActivity
import ru.brivavia.internal.di.Injection
import ru.brivavia.main.search.SearchActivity
import ru.brivavia.publications.AttachmentRouter
import ru.brivavia.utils.nullify

import timber.log.Timber

/**
 * PermissionsDispatcher generates needsDownloadFileWithPermissionCheck and the two-argument
 * onRequestPermissionsResult from this annotation. The annotated methods below must stay
 * non-private so the generated code can call them.
 */
@RuntimePermissions
class GroupDocsFragment : BaseFragment(), LoadState, GroupDocsPresenter.View {

    /**
     * Holds mixed items: Doc entries and, outside search mode, a load-more item. Click callbacks
     * index into adapter.items and cast the item at that position to Doc.
     */
    private lateinit var adapter: DelegationAdapter

    private lateinit var presenter: GroupDocsPresenter

    /**
     * Assigned only in initRVOnViewCreated when isNotForSearch is true.
     */
    private lateinit var paginationListener: InfiniteScrollListener

    private var progressDialog: ProgressDialog? = null

    /**
     * Set to false when the arguments contain EXTRA_FOR_SEARCH. In that mode the presenter is not
     * started and pull-to-refresh is handed to the SearchActivity.
     */
    var isNotForSearch = true

    /**
     * Type strings from EXTRA_TYPES. These are compared against the image and video type strings
     * to choose a grid layout.
     */
    private var chatType: List<String> = mutableListOf()
    private lateinit var attachmentRouter: AttachmentRouter

    override val mainView: View get() {
        return vgRoot
    }

    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_group_docs, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this object, with its adapter and presenter, across configuration changes, which
        // is why onViewCreated checks adapter.isEmpty before building a new presenter.
        retainInstance = true
        // Runs before any view exists, so the delegates are registered once per instance rather
        // than once per view.
        initRVOnCreate()
        Amplitude.getInstance().logEvent("Opened GroupDocs")
        // The router's download callback goes through the generated permission wrapper, which
        // reaches needsDownloadFile only once WRITE_EXTERNAL_STORAGE is granted.
        attachmentRouter = AttachmentRouter { _, attachment ->
            needsDownloadFileWithPermissionCheck(attachment)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        srlDocs.setColorSchemeResources(R.color.accent)

        // Any value under EXTRA_FOR_SEARCH (WIKIES or FILES) turns on search mode; the value only
        // chooses the empty-state text below.
        isNotForSearch = arguments?.containsKey(EXTRA_FOR_SEARCH) != true

        val title = if (arguments?.get(EXTRA_FOR_SEARCH) == WIKIES)
            R.string.screen_not_found_notes else R.string.screen_not_found_files
        initCrossFadeAnimator()
        activity?.let { addLoadAndErrorViews(
                it, title) }
        // Registers the private-group view as an extra state under its own key, so switchTo can
        // show it in place of the list.
        viewCrossFadeAnimator.addState(VIEW_STATE_IS_PRIVATE_GROUP, vgPrivateState)

        // A missing boolean defaults to false. Missing longs read as 0 from getLong and are passed
        // through nullify before reaching the presenter.
        val needHide = arguments?.getBoolean(EXTRA_NEED_HIDE) ?: false
        val groupId = arguments?.let { nullify(it
                .getLong(EXTRA_GROUP_ID)) }
        val folderId = arguments?.let { nullify(it
                .getLong(EXTRA_FOLDER_ID)) }
        val chatId = arguments?.let { nullify(it
                .getLong(EXTRA_CHAT_ID)) }
        chatType = arguments?.getStringArrayList(EXTRA_TYPES)?.toMutableList() ?: chatType
        val ofNetwork = arguments?.getBoolean(EXTRA_OF_NETWORK) ?: false
        val ofMe = arguments?.getBoolean(EXTRA_OF_ME) ?: false
        initRVOnViewCreated()
        // A non-empty adapter means a retained instance that already has data, so its existing
        // presenter is kept and nothing is reloaded.
        if (adapter.isEmpty) {
            val getLoadedDocsInFullscreen = Injection.provideGetLoadedDocsInFullscreen(requireActivity())
            val getDocs = Injection.provideGetDocs(requireActivity())
            val dataSource = Injection.provideAuthDataSource(requireActivity())
            val getChatDocs = Injection.provideGetChatDocs()
            val getUserDocs = Injection.provideGetUserDocs(requireActivity())
            val getNetworkDocs = Injection.provideGetNetworkDocs(requireActivity())
            val downloadFile = Injection.provideDownloadFile(requireActivity())
            presenter = GroupDocsPresenter(this, getLoadedDocsInFullscreen, getDocs, dataSource, getChatDocs, getUserDocs,
                    getNetworkDocs, Injection.uiScheduler, downloadFile, groupId, folderId, chatId, ofNetwork, ofMe, chatType.toList())
            // A hidden group shows only the private state and starts no load.
            if (needHide) {
                switchTo(VIEW_STATE_IS_PRIVATE_GROUP)
            } else if (!needHide) {
                switchToLoad(true)
                if (isNotForSearch) presenter.start()
            }
        }
        setListeners()
        // In search mode the presenter is never started, so the list fills only through showDocs.
        if (!isNotForSearch) switchToSearch(true)
    }

    fun showSearch() {
        switchToSearch()
    }

    /**
     * With no context both strings are null and contains returns false, so a detached fragment
     * gets the linear layout.
     */
    private fun isMediaChatType(): Boolean {
        return (chatType.contains(context?.getString(R.string.group_fragment_type_img)) ||
                chatType.contains(context?.getString(R.string.group_fragment_type_video)))
    }

    private fun initRVOnCreate() {
        adapter = DelegationAdapter()
        // The chat flag adds the media delegate and is passed inverted to the file delegate.
        val forChat = arguments?.containsKey(EXTRA_CHAT_ID) ?: false
        activity?.let {
            adapter.delegatesManager
                    .addDelegate(GroupFolderDelegate(it) { position ->
                        val folder = adapter.items[position] as Doc
                        presenter.onDocClick(folder)
                    })
                    .addDelegate(GroupFileDelegate(it, !forChat) { position ->
                        val file = adapter.items[position] as Doc
                        presenter.onDocClick(file)
                    })
                    .addDelegate(GroupWikiDelegate(it) { position ->
                        val wiki = adapter.items[position] as Doc
                        presenter.onDocClick(wiki)
                    })
            if (forChat) {
                adapter.delegatesManager.addDelegate(GroupMediaDelegate(it) { position ->
                    val file = adapter.items[position] as Doc
                    presenter.onDocClick(file)
                })
            }
        }
        // The load-more delegate is added only when the infinite scroll listener will also be
        // attached, that is, outside search mode.
        if (arguments?.containsKey(EXTRA_FOR_SEARCH) != true) {
            adapter.delegatesManager
                    .addDelegate(LoadMoreDelegate())
        }
    }

    private fun initRVOnViewCreated() {
        val layoutManager: LinearLayoutManager =
                if (isMediaChatType())
                    // Three columns for image or video chats; GridLayoutManager is a
                    // LinearLayoutManager, so both branches fit the declared type.
                    GridLayoutManager(requireActivity(), MEDIA_GRID_COUNT)
                else LinearLayoutManager(requireActivity())

        rvDocs.layoutManager = layoutManager
        (rvDocs.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rvDocs.adapter = adapter
        if (isNotForSearch) {
            // Load the next page only when the list already holds at least one document
            paginationListener = InfiniteScrollListener(rvDocs, adapter) {
                val lastDoc = adapter.items.findLast { item -> item is Doc }
                if (lastDoc != null) {
                    paginationListener.hideProgressIndicator()
                    paginationListener.showProgressIndicator()
                    presenter.loadDocs()
                }
            }
            rvDocs.addOnScrollListener(paginationListener)
        }
    }

    private fun setListeners() {
        srlDocs.setOnRefreshListener {
            // Outside search mode the presenter reloads; in search mode the host SearchActivity
            // refreshes the results.
            if (isNotForSearch) {
                presenter.reloadDocs()
            } else (requireActivity() as SearchActivity).refresh()
        }
    }

    override fun openFolder(folderId: Long, title: String) {
        activity?.let {
            it.startActivity(GroupFolderActivity.createIntent(it, folderId, title))
        }
    }

    override fun downloadFile(file: Attachment) {
        Amplitude.getInstance().logEvent("GroupDocs: clicked on download")
        val context = requireContext()
        // The router decides how to handle the attachment; a download ends in the callback set in
        // onCreate.
        attachmentRouter.process(context, file)
    }

    @NeedsPermission(WRITE_EXTERNAL_STORAGE)
    fun needsDownloadFile(file: Attachment) {
        val url = file.url
        // An attachment without a url is dropped without a toast or a download.
        if (url != null) {
            requireActivity().toast(getString(R.string.file_download_added_queue, file.name))
            presenter.downloadFile(url, file.name)
        }
    }

    @OnPermissionDenied(WRITE_EXTERNAL_STORAGE)
    fun onDeniedForFileRead() {
        requireActivity().toast(R.string.group_docs_alert_permission_explanation_storage)
    }

    @OnNeverAskAgain(WRITE_EXTERNAL_STORAGE)
    fun onNeverForFileRead() {
        AlertDialog.Builder(requireActivity())
                .setMessage(getString(R.string.group_docs_alert_permission_explanation_storage))
                .setPositiveButton(getString(R.string.permissions_alert_open_settings)) { _, _ ->
                    ContextUtils.openAppSettings(requireActivity())
                }
                .setCancelable(true)
                .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result to the generated handler, which either runs the pending
        // needsDownloadFile or calls the denied or never-ask-again method.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun openWiki(wiki: AttachedWikiesShort) {
        Amplitude.getInstance().logEvent("GroupDocs: clicked on wiki")
        startActivity(WikiActivity.createIntent(requireActivity(), wiki.id, wiki.name))
    }

    override fun openDocsFullscreen(openedImage: Attachment) {
        val docs = ArrayList<FullscreenData>()
        // Collects only FILE documents that have an image; urlLarge must be non-null for every
        // such image.
        for (i in 0 until adapter.items.size) {
            val doc = adapter.items[i]
            if (doc is Doc) {
                if (doc.documentType == DocumentType.FILE) {
                    val file = doc.file!!
                    if (file.image != null) {
                        val image = file.image!!
                        val url = image.urlLarge!!
                        val urlSmall = image.urlSmall
                        val id = file.id
                        val name = file.name

                        docs.add(FullscreenData(url, urlSmall, id, name))
                    }
                }
            }
        }
        // Indexes the filtered list, not the adapter. For adapter items [folder, imageA, pdf,
        // imageB], tapping imageB gives position 1. If no id matches, the result is -1.
        val position = docs.indexOfFirst { doc -> doc.fileId == openedImage.id }
        // The presenter's loadMoreUrl lets the viewer keep paging past what the list holds.
        val intent = FullscreenDocsActivity.createIntent(requireActivity(), docs,
                position, presenter.loadMoreUrl)

        this.startActivityForResult(intent, REQUEST_OPEN_FULLSCREEN)
    }

    override fun onFileFromBitmapCreated(file: File) {
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws.
        val uri = FileProvider.getUriForFile(this.requireActivity(),
                requireActivity().packageName + ".provider", file)

        SharingUtils.sharingTextAndImage(requireActivity(), "", uri)
    }

    override fun showMoreDocs(docs: List<Doc>) {
        Amplitude.getInstance().logEvent("GroupDocs: more docs")
        paginationListener.hideProgressIndicator()
        // When a page arrives during pull-to-refresh it replaces the list: pagination is reset and
        // old items are cleared before the new ones are added.
        if (srlDocs.isRefreshing) {
            srlDocs.isRefreshing = false
            paginationListener.resetState()
            adapter.clear()
        }
        adapter.addAll(docs)
        // An empty result after adding shows the empty state; otherwise the list is shown.
        if (adapter.items.isEmpty()) {
            switchToEmpty()
        } else if (adapter.items.isNotEmpty()) {
            switchToMain()
        }
    }

    /**
     * Always replaces the whole list, unlike showMoreDocs, which appends unless a refresh is
     * running.
     */
    fun showDocs(docs: List<Doc>) {
        srlDocs.isRefreshing = false
        adapter.clear()
        adapter.addAll(docs)
        if (adapter.items.isEmpty()) {
            switchToEmpty(true)
        } else if (adapter.items.isNotEmpty()) {
            switchToMain(true)
        }

    }

    override fun onDestroyView() {
        progressDialog?.dismiss()
        progressDialog = null
        // Only the view is torn down here while the fragment is retained, so the presenter is
        // stopped and the dialog dismissed to avoid touching a dead view.
        presenter.stop()
        super.onDestroyView()
    }

    /**
     * Called from the error state: pagination is reset and the list cleared first, so the reload
     * starts again from the first page.
     */
    override fun reloadAction() {
        switchToLoad()
        paginationListener.resetState()
        adapter.clear()
        presenter.reloadDocs()
    }

    override fun showError(message: String?) {
        tvErrorMessage.text = message
        switchToError()
    }

    override fun showLoadingDialog() {
        // Indeterminate and not cancelable. It is kept in a field so dismissLoadingDialog and
        // onDestroyView can close it.
        progressDialog = ProgressDialog.show(activity, null,
                getString(R.string.data_loading_message), true, false)
    }

    override fun dismissLoadingDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_OPEN_FULLSCREEN -> {
                    Timber.d("Log: REQUEST_OPEN_FULLSCREEN")
                    if (adapter.items.isNotEmpty()) {
                        // Acts only when the viewer reports that it loaded new docs. It copies the
                        // end-of-data flag (null becomes false) and the next-page url into the
                        // presenter, resets pagination, then gives the presenter the current Doc
                        // items to merge with the viewer's pages.
                        if (FullscreenDocsActivity.unpackNewDocsLoaded(data) == true) {
                            presenter.isNoMoreData = FullscreenDocsActivity.unpackIsNoMoreData(data)
                                    ?: false
                            presenter.loadMoreUrl = FullscreenDocsActivity.unpackLoadMoreUrl(data)
                            paginationListener.resetState()
                            presenter.getLoadedDocsInFullscreen(getDocsFromAdapter())
                        }
                    }
                }
            }
        }
    }

    private fun getDocsFromAdapter(): List<Doc> {
        val docs = adapter.items.filterIsInstance<Doc>()
        return docs
    }

    /**
     * Each factory sets only its own keys; keys it leaves out fall back to the defaults read in
     * onViewCreated.
     */
    companion object {
        const val WIKIES = "WIKIES"
        const val FILES = "FILES"
        private const val VIEW_STATE_IS_PRIVATE_GROUP = "state_is_private_group"
        private const val EXTRA_NEED_HIDE = "ru.cherkizovo.extra.EXTRA_NEED_HIDE"
        private const val EXTRA_GROUP_ID = "ru.cherkizovo.extra.EXTRA_GROUP_ID"
        private const val EXTRA_CHAT_ID = "EXTRA_CHAT_ID"
        private const val EXTRA_TYPES = "EXTRA_TYPES"
        private const val EXTRA_FOLDER_ID = "ru.cherkizovo.extra.EXTRA_FOLDER_ID"
        private const val EXTRA_FOR_SEARCH = "EXTRA_FOR_SEARCH"
        private const val EXTRA_OF_NETWORK = "EXTRA_OF_NETWORK"
        private const val EXTRA_OF_ME = "EXTRA_OF_ME"
        private const val MEDIA_GRID_COUNT = 3

        /**
         * Request code for the fullscreen viewer, matched in onActivityResult.
         */
        const val REQUEST_OPEN_FULLSCREEN = 99

        fun ofGroup(groupId: Long, hideFragment: Boolean): GroupDocsFragment {
            val fragment = GroupDocsFragment()
            val extras = Bundle()
            extras.putLong(EXTRA_GROUP_ID, groupId)
            // When true, onViewCreated shows the private-group state instead of loading.
            extras.putBoolean(EXTRA_NEED_HIDE, hideFragment)
            fragment.arguments = extras

            return fragment
        }

        fun ofNetwork(): GroupDocsFragment {
            val fragment = GroupDocsFragment()
            val extras = Bundle()
            extras.putBoolean(EXTRA_OF_NETWORK, true)
            fragment.arguments = extras

            return fragment
        }

        fun ofMe(): GroupDocsFragment {
            val fragment = GroupDocsFragment()
            val extras = Bundle()
            extras.putBoolean(EXTRA_OF_ME, true)
            fragment.arguments = extras

            return fragment
        }

        fun ofChat(chatId: Long, list: ArrayList<String>): GroupDocsFragment {
            val fragment = GroupDocsFragment()
            val extras = Bundle()
            extras.putLong(EXTRA_CHAT_ID, chatId)
            // The types list selects grid or linear layout, and the chat id key adds the media
            // delegate.
            extras.putStringArrayList(EXTRA_TYPES, list)
            fragment.arguments = extras

            return fragment
        }

        fun ofFolder(folderId: Long): GroupDocsFragment {
            val fragment = GroupDocsFragment()
            val extras = Bundle()
            extras.putLong(EXTRA_FOLDER_ID, folderId)
            fragment.arguments = extras

            return fragment
        }

        fun ofWikies(): GroupDocsFragment {
            val fragment = GroupDocsFragment()
            val extras = Bundle()
            // A search-mode fragment: no presenter start, no pagination, and WIKIES selects the
            // notes empty text.
            extras.putString(EXTRA_FOR_SEARCH, WIKIES)
            fragment.arguments = extras

            return fragment
        }

        fun ofFiles(): GroupDocsFragment {
            val fragment = GroupDocsFragment()
            val extras = Bundle()
            // The same search mode as ofWikies, with the files empty text.
            extras.putString(EXTRA_FOR_SEARCH, FILES)
            fragment.arguments = extras

            return fragment
        }
    }
}
