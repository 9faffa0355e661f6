/*
 * Loads pages of documents from one of four sources and hands them to the view, keeping paging
 * state between calls. Each call chooses the source: the user's own docs, network docs, a chat's
 * docs, or a group folder, which pages by a follow-up URL instead of a number. Both start and
 * reloadDocs end in loadDocs, and reloadDocs resets the paging fields first. Clicks route to the
 * folder, fullscreen, download or wiki views, and each stream is added to the inherited
 * subscriptions.
 */
package ru.brivavia.group.docs

import io.reactivex.Scheduler
import io.reactivex.Single

import java.io.File

import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.auth.LocalDataSource
import ru.brivavia.domain.chat.GetChatDocs
import ru.brivavia.domain.files.Doc
import ru.brivavia.domain.files.Docs
import ru.brivavia.domain.files.DocumentType
import ru.brivavia.domain.files.DownloadFile
import ru.brivavia.domain.files.GetDocs
import ru.brivavia.domain.files.GetNetworkDocs
import ru.brivavia.domain.files.GetUserDocs
import ru.brivavia.domain.group.GetLoadedDocsInFullscreen
import ru.brivavia.domain.publications.AttachedWikiesShort
import ru.brivavia.domain.publications.Attachment
import ru.brivavia.utils.rx.UiThread

class GroupDocsPresenter(
    private val view: View,
    private val getLoadedDocsInFullscreen: GetLoadedDocsInFullscreen,
    private val getGroupDocs: GetDocs,
    private val localDataSource: LocalDataSource,
    private val getChatDocs: GetChatDocs,
    private val getUserDocs: GetUserDocs,
    private val getNetworkDocs: GetNetworkDocs,
    @UiThread private val uiScheduler: Scheduler,
    private val  downloadFile: DownloadFile,
    private val groupId:Long?,
    private val folderId:Long?,
    private val chatId:Long?,
    private val isForNetwork:Boolean,
    private val isForMyDocs:Boolean,
    private val types:List<String>
) : SubscriptionsPresenter() {

    internal var myUserId: Long
    /**
     * This is set once a page comes back without a loadMoreUrl, and from then on loadDocs only
     * sends an empty list.
     */
    internal var isNoMoreData: Boolean = false
    internal var loadMoreUrl: String? = null
    /**
     * Starts at 1 and goes up after each successful page, so the next call asks for the page after
     * it.
     */
    internal var pageNumber = 1

    init {
        myUserId = localDataSource.myUserId()
    }

    override fun start() {
        loadDocs()
    }

    internal fun reloadDocs() {
        isNoMoreData = false
        loadMoreUrl = null
        pageNumber = 1
        loadDocs()
    }

    internal fun loadDocs() {
        // An exhausted list still answers the view with an empty list instead of staying silent.
        if (isNoMoreData) {
            view.showMoreDocs(emptyList())
            return
        }
        val subscriptions = subscriptions
        val disposable = getGroupDocs()
                .observeOn(uiScheduler)
                .subscribe({ docs ->
                    loadMoreUrl = docs.loadMoreUrl
                    // Paging ends on a null loadMoreUrl for every source: if page 1 returns null,
                    // pageNumber becomes 2 and isNoMoreData becomes true.
                    pageNumber++

                    if (loadMoreUrl == null) {
                        isNoMoreData = true
                    }

                    view.showMoreDocs(docs.docs)
                }, this::processError)

        subscriptions += disposable
    }

    private fun getGroupDocs() : Single<Docs> {
        if (isForMyDocs) {
            return getUserDocs.execute(GetUserDocs.Params(folderId, myUserId, pageNumber))
        }
        if (isForNetwork) {
            return getNetworkDocs.execute(GetNetworkDocs.Params(folderId, pageNumber))
        }
        // For group docs the first page is asked by folder and group id; later pages use the saved
        // loadMoreUrl, and its non-null check makes the !! hold.
        return if (chatId != null) {
            getChatDocs.execute(GetChatDocs.Parameters(chatId, types, pageNumber, 100))
        } else
            if (loadMoreUrl != null)
                getGroupDocs.execute(GetDocs.ParamsForLoadMore(loadMoreUrl!!))
            else
                getGroupDocs.execute(GetDocs.Params(folderId, groupId))
    }

    internal fun onDocClick(doc: Doc) {
        // A FOLDER doc must carry folder, a FILE doc must carry file, and a WIKI doc must carry
        // wiki, or the !! throws; other types are ignored.
        when (doc.documentType) {
            DocumentType.FOLDER -> {
                val folder = doc.folder!!
                view.openFolder(folder.folderId, folder.title)
            }
            DocumentType.FILE -> {
                val file = doc.file!!
                // Files with an image open fullscreen, and any other file is handed to the view to
                // download.
                if (file.image != null) {
                    view.openDocsFullscreen(file)
                } else if (file.image == null) {
                    view.downloadFile(file)
                }
            }
            DocumentType.WIKI -> {
                val wiki = doc.wiki!!
                view.openWiki(wiki)
            }
            else -> {
            }
        }
    }

    internal fun downloadFile(sourceUrl:String, filename:String) {
        val subscriptions = subscriptions
        // Success is ignored, and only failures reach the view through processError.
        val disposable = downloadFile.execute(DownloadFile.Params(sourceUrl, filename))
                .observeOn(uiScheduler)
                .subscribe({ }, this::processError)

        subscriptions += disposable
    }

    fun getLoadedDocsInFullscreen(adapterItems: List<Doc>) {
        val subscriptions = subscriptions
        val disposable = getLoadedDocsInFullscreen.execute(null)
                .observeOn(uiScheduler)
                .map{loadedDocs: List<Doc> ->
                    // keep only the docs that are not shown in the adapter yet
                    val collection = ArrayList<Doc>()
                    for (doc in loadedDocs) {
                        // A loaded doc counts as already shown when its file id, wiki id and
                        // folder id all match an adapter item; two folders with id 3 and no file
                        // or wiki match, because the null ids compare equal.
                        if(!adapterItems.any{it.file?.id==doc.file?.id&&it.wiki?.id==doc.wiki?.id&& it.folder?.folderId==doc.folder?.folderId}) collection.add(doc)
                    }
                    collection
                }
                .subscribe({ docs ->
                    if(docs!=null)
                        // Errors from this stream go to an empty handler, so nothing is shown when
                        // it fails.
                        view.showMoreDocs(docs)
                },{})

        subscriptions += disposable
    }

    private fun processError(error: Throwable) {
        // Only the message is passed on, and it may be null.
        view.showError(error.message)
    }

    interface View {
        fun showMoreDocs(docs:List<Doc>)

        fun showError(message: String?)

        fun openDocsFullscreen(openedImage:Attachment)

        fun openFolder(folderId: Long, title: String)

        fun openWiki(wiki: AttachedWikiesShort)

        fun dismissLoadingDialog()

        fun showLoadingDialog()

        fun onFileFromBitmapCreated(file: File)

        fun downloadFile(file: Attachment)
    }
}
