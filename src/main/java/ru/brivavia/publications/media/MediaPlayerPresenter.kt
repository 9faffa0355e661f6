/*
 * Decides which player route the view takes for a media URL, and with what headers. When authToken
 * is non-empty, the given url goes straight to the view with an Authorization header. Otherwise a
 * temporary link is fetched through GetTempFileLink, after first getting an IP from GetIp when
 * MainApp.isAton is set, and is shown without headers. In both paths the provider string chooses
 * between the M3U8 and ordinary show methods. The Rx chain is added to the inherited
 * subscriptions, and results come back on uiScheduler.
 */
package ru.brivavia.publications.media

import android.net.Uri
import android.text.TextUtils
import io.reactivex.Scheduler
import io.reactivex.Single
import ru.brivavia.MainApp
import ru.brivavia.base.SubscriptionsPresenter
import ru.brivavia.domain.files.GetIp
import ru.brivavia.domain.files.GetTempFileLink
import ru.brivavia.utils.rx.UiThread
import timber.log.Timber

/**
 * The nullable dependencies are unwrapped with !! only on the paths that use them: url on the
 * token path, getTempFileLink and fileId on the tokenless path, and getIp only when isAton is set.
 */
open class MediaPlayerPresenter(
    private val view: View,
    private val getTempFileLink: GetTempFileLink?,
    private val getIp: GetIp?,
    @UiThread private val uiScheduler: Scheduler?,
    private val provider: String?,
    private val fileId: String?,
    private val url: String?,
    private val authToken: String?
) : SubscriptionsPresenter() {

    /**
     * Does nothing here; playback starts only when generateVideo is called.
     */
    override fun start() {

    }

    // Switches an encrypted Azure manifest to its HLS form
    fun getCorrectAzureUrl(url: String) : String {
        // Example: ".../manifest(encryption=cbc)" becomes
        // ".../manifest(format=m3u8-aapl)?aes=true", and a url without that substring comes back
        // unchanged.
        return url.replace("manifest(encryption=cbc)", "manifest(format=m3u8-aapl)?aes=true")
    }

    fun processSimpleRequest(){
        val headers = HashMap<String, String>()
        headers["Authorization"] = "Bearer=${authToken}"

        // On this path only AZURE is rewritten and sent as M3U8, and every other provider goes to
        // the ordinary player.
        if(provider == AZURE){
            view.showHeadersM3U8(headers, Uri.parse(getCorrectAzureUrl(url!!)))

        } else {
            view.showHeadersOrdinary(headers, Uri.parse(url))

        }
    }



    open fun generateVideo() {

        Timber.i("I am in standart player, playing ${provider}")
        view.showLoading()

        // Both a null and an empty token count as absent and lead to the link request.
        if(!TextUtils.isEmpty(authToken)) {

            processSimpleRequest()

        } else {
            val getFileLinkAon = if (MainApp.isAton) {
                getIp!!.execute(GetIp.Params())
            } else {
                // The empty string reaches the same flatMap, where a blank ip becomes null, so the
                // link is requested without an ip.
                Single.fromCallable { "" }
            }


            subscriptions += getFileLinkAon
                .flatMap { ip ->
                    val ipForFileLink: String? = if (ip.isBlank()) null else ip
                    getTempFileLink!!.execute(GetTempFileLink.Params(fileId!!, ipForFileLink))
                }
                .map { Uri.parse(it) }
                .observeOn(uiScheduler)
                .subscribe({ link ->
                    Timber.i("Getting temp file link: ${link.path}")
                    when(provider) {
                        VIDEO_MICROSERVICE, AZURE, AZURE_MEDIA_SERVICES ->  view.showNoHeadersM3U8(link)
                        else -> view.showNoHeadersOrdinary(link)
                    }
                }, { error ->
                    Timber.e(error)
                    view.showError(error.message)
                })
        }
    }

    interface View {

        fun showLoading()
        fun showNoHeadersOrdinary(url: Uri)
        fun showNoHeadersM3U8(url: Uri)
        fun showHeadersM3U8(headers : HashMap<String, String>, url: Uri)
        fun showHeadersOrdinary(headers : HashMap<String, String>, url: Uri)
        fun showError(message: String?)
    }


    companion object {
        const val LOCAL = "Local"
        const val VIDEO_MICROSERVICE = "VideoMicroservice"
        const val AZURE = "Azure"
        const val AZURE_MEDIA_SERVICES = "AzureMediaServices"

    }
}
