/*
 * Turns an incoming link into one navigation event for the screen that observes this view model.
 * openThingByUrl first checks two debug keywords, then requires the link to point at the
 * configured server, then asks DeeplinkDataSource what kind of link it is. Post, form, note, tag
 * and chat ids are posted at once, while user, group and file links are resolved through
 * AliasNetworkDataSource on Rx streams kept in subscriptions. A failed check, an unknown kind, a
 * thrown exception or a stream error ends in goToSplash.
 */
package ru.brivavia.deeplinks

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import dagger.hilt.android.qualifiers.ApplicationContext
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import javax.inject.Inject
import ru.brivavia.MainApp
import ru.brivavia.base.extensions.Event
import ru.brivavia.base.extensions.postEvent
import ru.brivavia.data.network.NetworkSettings
import ru.brivavia.domain.aliases.AliasNetworkDataSource
import ru.brivavia.domain.aliases.FileAlias
import ru.brivavia.domain.deeplinks.DeeplinkDataSource
import ru.brivavia.domain.files.DownloadFile
import ru.brivavia.domain.publications.Attachment
import ru.brivavia.fullscreenimage.FullscreenData
import ru.brivavia.main.BaseViewModel
import timber.log.Timber

class DeeplinksViewModel @Inject constructor(@ApplicationContext val context: Context,
                                             val settings: NetworkSettings,
                                             private val downloadFile: DownloadFile,
                                             private val aliasNetworkDataSource: AliasNetworkDataSource,
                                             private val deeplinkDataSource: DeeplinkDataSource,
                                             private val networkSettings: NetworkSettings,
                                             application: Application) : BaseViewModel(application) {

    /**
     * Each field below carries one outcome of openThingByUrl to the screen: Long fields carry an
     * id, String fields carry a link or tag, and Boolean fields only signal that the step should
     * happen.
     */
    val goToDebugLogin = MutableLiveData<Event<Boolean>>()
    val goToLogs = MutableLiveData<Event<Boolean>>()
    val goToForm = MutableLiveData<Event<Long>>()
    val goToNote = MutableLiveData<Event<Long>>()
    val goToPublication = MutableLiveData<Event<Long>>()
    val goToDocument = MutableLiveData<Event<Long>>()
    val goToGroup = MutableLiveData<Event<Long>>()
    val goToUser = MutableLiveData<Event<Long>>()
    val goToChat = MutableLiveData<Event<Long>>()
    val goToSplash = MutableLiveData<Event<Boolean>>()
    val killMe = MutableLiveData<Event<Boolean>>()
    val showDownloadingMessage = MutableLiveData<Event<Boolean>>()
    val openMedia = MutableLiveData<Event<String>>()
    val goToTag = MutableLiveData<Event<String>>()
    val openImage = MutableLiveData<Event<ArrayList<FullscreenData>>>()

    /**
     * Strips the scheme so that http and https links compare alike; baseUrl must be non-null here,
     * which openThingByUrl checks before it calls isBaseUrl.
     */
    private fun clearBase() = settings.baseUrl!!.replace("https://", "").replace("http://", "")

    private fun isBaseUrl(url: String): Boolean {
        val base = clearBase().trimEnd('/')
        // A link without "://" is compared as a whole.
        val rest = url.substringAfter("://", url)
        if (!rest.startsWith(base, ignoreCase = true)) return false
        val next = rest.getOrNull(base.length)
        // A null next character means the link ends exactly at the base.
        return next == null || next == '/' || next == '?' || next == '#'
    }

    /**
     * The debug keywords are checked before the host, so they work in a link to any server; in the
     * when, the first matching kind wins, so the order of the branches decides overlaps.
     */
    fun openThingByUrl(url: String) {

        try {

            if (url.contains("showlogsplease")) {
                Timber.i("Going to logs")
                postEvent(goToLogs, true)
                return
            }

            if (url.contains("logmeinplease")) {
                Timber.i("Going to login")
                postEvent(goToDebugLogin, true)
                return
            }

            // This must come before isBaseUrl, because clearBase dereferences baseUrl with !!.
            if (settings.baseUrl == null) {
                Timber.i("BaseUrl is null")
                postEvent(goToSplash, true)
                return
            }

            if (!isBaseUrl(url)) {
                Timber.i("BaseUrl not in url, url: $url, baseUrl: ${settings.baseUrl}")
                postEvent(goToSplash, true)
                return
            }

            Timber.d("Log: openThingByUrl url = $url")

            when {
                deeplinkDataSource.isPostUrl(url) -> postEvent(goToPublication, deeplinkDataSource.getPost(url))
                deeplinkDataSource.isFormUrl(url) -> postEvent(goToForm, deeplinkDataSource.getForm(url))
                deeplinkDataSource.isFilesUrl(url) -> openFile(url)
                deeplinkDataSource.isNoteUrl(url) -> postEvent(goToNote, deeplinkDataSource.getNote(url))
                deeplinkDataSource.isDudeUrl(url) -> openDude(url)
                deeplinkDataSource.isGroupUrl(url) -> openGroup(url)
                deeplinkDataSource.isPrivateMessageUrl(url) -> openChat(url)
                deeplinkDataSource.isTagsUrl(url) -> postEvent(goToTag, deeplinkDataSource.getTag(url))
                // The media check uses only the extension, so it is tried after every
                // server-specific kind has failed.
                isAppropriateMusicOrVideo(url) -> postEvent(openMedia, url)
                else -> postEvent(goToSplash, true)
            }
        } catch (e: Exception) {
            postEvent(goToSplash, true)
        }
    }

    /**
     * Wraps the single resolved file in a one-element list, the form the fullscreen viewer takes.
     */
    private fun openImage(fileAlias: FileAlias) {
        val list = arrayListOf(FullscreenData(fileAlias.url, fileName = fileAlias.name))
        postEvent(openImage, list)
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to filesDir/<fileId>.jpg; if writing fails, the
     * stack trace is printed and the Uri for that path is still returned.
     */
    private fun saveImage(finalBitmap: Bitmap, fileId: String): Uri {

        val root = MainApp.instance.filesDir
        val file = File(root, "$fileId.jpg")
        try {
            val out = FileOutputStream(file)
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            out.close()

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return Uri.fromFile(file)
    }

    /**
     * Example: ".../song.MP3" splits on dots, keeps the last piece "MP3", lowercases it to "mp3"
     * and looks it up in Attachment.MUSIC and Attachment.VIDEO.
     */
    private fun isAppropriateMusicOrVideo(url: String): Boolean {
        if (!url.contains(".")) {
            return false
        }
        Timber.i(url)
        val type = url.split(".").takeLast(1)[0]
        Timber.i("Type: $type")
        val r = type.lowercase(Locale.getDefault())
        return Attachment.MUSIC.contains(r) || Attachment.VIDEO.contains(r)
    }

    /**
     * Resolves the key from the link to a user id on the io scheduler; with no observeOn, the
     * result and error handlers also run there.
     */
    private fun openDude(url: String) {
        val dude = deeplinkDataSource.getDude(url)
        subscriptions.add(aliasNetworkDataSource.getDudeAlias(dude)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    Timber.i("User id: $it")
                    postEvent(goToUser, it)
                }, {
                    Timber.e(it)
                    postEvent(goToSplash, true)
                }))
    }

    /**
     * Same flow as openDude, resolving a group key to a group id.
     */
    private fun openGroup(url: String) {
        val group = deeplinkDataSource.getGroup(url)
        subscriptions.add(aliasNetworkDataSource.getGroupAlias(group)
                .subscribeOn(Schedulers.io())
                .subscribe({
                    Timber.i("Group id: $it")
                    postEvent(goToGroup, it)
                }, {
                    Timber.e(it)
                    postEvent(goToSplash, true)
                }))
    }

    /**
     * The resolved alias decides the handling: images open fullscreen, media opens by the alias
     * URL, and anything else is downloaded; handlers run on the main thread.
     */
    private fun openFile(url: String) {

        val file = deeplinkDataSource.getFile(url)

        subscriptions += aliasNetworkDataSource.getFileAlias(file)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    Timber.d("Log: openFile fileInfo = ${it.name}")

                    if (it.isImageType()) {
                        settings.authToken
                        openImage(it)
                    } else if (it.isMediaType()) {
                        postEvent(openMedia, it.url)
                    } else {
                        downloadFile(it.url, it.name)
                    }
                }, {
                    Timber.e(it)
                    postEvent(goToSplash, true)
                })
    }

    /**
     * On success, posts the downloading notice and then killMe so the screen can show it and
     * close; a failure falls back to the splash screen.
     */
    private fun downloadFile(link: String, title: String) {
        subscriptions += downloadFile.execute(DownloadFile.Params(link, title))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    postEvent(showDownloadingMessage, true)
                    postEvent(killMe, true)
                }, {
                    Timber.e(it)
                    postEvent(goToSplash, true)
                })
    }

    /**
     * -1 marks a link with no chat id; then no event is posted at all, not even goToSplash.
     */
    private fun openChat(url: String) {
        val id = deeplinkDataSource.getPrivateMessage(url)
        if (id != -1L) {
            postEvent(goToChat, id)
        }
    }

}
