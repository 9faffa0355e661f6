/*
 * Shows a web page inside the app and connects its links, downloads and file-upload fields to
 * Android. onCreate builds the first address with getFullUrl, loads it with an OAuth header, and
 * installs a client that sends the header again only to https links on the starting host.
 * Downloads given as data: URLs are decoded into a cache file and announced by a notification,
 * while other downloads open in an external app. A page's file input runs onShowFileChooser, which
 * stores the page callback and the camera file paths in fields. onActivityResult later reads and
 * clears those fields, so the two calls work as a pair.
 */
package ru.brivavia.references

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.view.KeyEvent
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_web_view.*

import org.jetbrains.anko.notificationManager

import ru.cherkizovo.R
import ru.brivavia.MainApp
import ru.brivavia.base.BaseActivity
import ru.brivavia.data.network.NetworkSettings
import ru.brivavia.deeplinks.DeeplinksActivity
import ru.brivavia.internal.di.Injection
import ru.brivavia.utils.ActionUtils

import timber.log.Timber

class WebViewActivity : BaseActivity() {

    /**
     * The non-null assertion means an intent built without EXTRA_URL fails on first access, which
     * happens in onCreate through getFullUrl.
     */
    private val url by lazy { intent.getStringExtra(EXTRA_URL)!! }
    private val pageTitle by lazy { intent.getStringExtra(EXTRA_TITLE) }
    private val grantType by lazy { intent.getStringExtra(EXTRA_GRANT_TYPE) }
    private val clientSecret by lazy { intent.getStringExtra(EXTRA_CLIENT_SECRET) }
    private val code by lazy { intent.getStringExtra(EXTRA_CODE) }
    /**
     * Defaults to 0 when the extra is absent, and that value is still appended to the query by
     * getFullUrl.
     */
    private val currentUserId by lazy { intent.getLongExtra(EXTRA_CURRENT_USER_ID, 0L) }

    private val pages = "/Pages/"
    private val byAlias = "/api/v3/pages/by_alias?alias="

    /**
     * Written only by openLinkinWeb, together with lastClickedUrl.
     */
    private var lastClickedTimestamp: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        title = pageTitle
        WebView.setWebContentsDebuggingEnabled(true)
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.settings.textZoom = 100
        webView.settings.domStorageEnabled = true
        webView.settings.useWideViewPort = true

        val settings = Injection.provideNetworkSettings(this)
        // Uses the full auth token when there is one and falls back to the limited token
        // otherwise.
        val token = settings.authToken ?: settings.limitedToken
        val replacedUrl = getFullUrl(url)
        // Only the part before "?" is logged, so the appended grant and secret parameters stay out
        // of the log.
        Timber.i("Log: Clicked url Replaced: ${replacedUrl.substringBefore("?")}")
        webView.loadUrl(replacedUrl, mapOf("Authorization" to "OAuth $token"))
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Timber.i("Log: Clicked url: $url")
                var replacedUrl = url
                // This is a substring test, not a prefix test. Any other link, such as mailto: or
                // tel:, is passed to ActionUtils.showBrowserLink instead of being loaded here.
                if (url.contains("https://") || url.contains("http://")) {
                    if (url.contains(pages)) {
                        replacedUrl = replacedUrl.replace(pages, byAlias)
                    }
                    Timber.d("Log: Clicked url newUrl = $replacedUrl")
                    val target = Uri.parse(replacedUrl)
                    // The qualified url refers to the starting address from the intent, because
                    // the parameter shadows it. Only https links on that host get the
                    // Authorization header; all other links load without it.
                    if (target.scheme == "https" && target.host == Uri.parse(this@WebViewActivity.url).host) {
                        webView.loadUrl(replacedUrl, mapOf("Authorization" to "OAuth $token"))
                    } else {
                        webView.loadUrl(replacedUrl)
                    }
                } else {
                    ActionUtils.showBrowserLink(this@WebViewActivity, url)
                }

                // Always returning true stops the WebView from navigating on its own, so every
                // in-page navigation goes through the loadUrl calls above.
                return true
            }
        }
        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            Timber.i("Url: $url")
            // Inline data: payloads have no server to fetch from, so they are written to a file
            // here. Every other URL is handed to whatever app handles ACTION_VIEW.
            if (url.startsWith("data:")) {
                createAndSaveFileFromBase64Url(url)
            } else {
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                startActivity(i)
            }
        }
        // The chrome client carries onShowFileChooser, which page file inputs need in order to
        // open a picker.
        setWebChromeClient()
        requestPermissionWithPermissionCheck()
    }

    private fun openLinkinWeb(lastClickedUrl: String, settings: NetworkSettings) {
        settings.baseUrl?.let { basee ->
            if (lastClickedUrl.contains(basee)) {
                Timber.d("Log: contains baseUrl $basee")
                startActivity(DeeplinksActivity.createIntent(this, Uri.parse(lastClickedUrl)))
                lastClickedTimestamp = System.currentTimeMillis()
                this.lastClickedUrl = lastClickedUrl
            }
        }
    }

    /**
     * Registers the receiver on each start, matching the unregister in onStop, so registrations
     * never stack across start and stop cycles.
     */
    override fun onStart() {
        setBroadcastReceiver()
        super.onStart()
    }

    override fun onStop() {
        unregisterReceiver(downloadCompleteReceiver)
        super.onStop()
    }

    private fun setBroadcastReceiver() {
        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        registerReceiver(downloadCompleteReceiver, filter)
    }

    private fun createAndSaveFileFromBase64Url(url: String) {
        // Takes the text between the first "/" and the first ",", then cuts at ";". For
        // "data:application/pdf;base64,JVB…" that is "pdf;base64", which becomes "pdf". The URL
        // must have a "/" before its first ",".
        val type = url.substring(url.indexOf("/") + 1, url.indexOf(",")).substringBefore(";");
        val filePath = "${System.currentTimeMillis()}.$type";
        val file = File(MainApp.instance.cacheDir, filePath)
        val data = url.substring(url.indexOf(",") + 1)
        // Only a header ending in ";base64" is decoded as Base64. Any other payload is treated as
        // percent-encoded text and turned back into bytes.
        val pdfAsBytes = if (url.substring(0, url.indexOf(",")).endsWith(";base64")) Base64.decode(data, Base64.DEFAULT) else Uri.decode(data).toByteArray()
        val os = FileOutputStream(file)
        os.write(pdfAsBytes)
        os.close()
        val contentType = url.substring(url.indexOf(":") + 1, url.indexOf("/"))
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        // The cache file is private to the app, so it is shared through FileProvider as a content
        // URI, and the read-grant flag lets the receiving viewer open it.
        val apkURI = FileProvider.getUriForFile(
                this,
                applicationContext.packageName + ".provider", file)
        intent.setDataAndType(apkURI, "$contentType/*")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // On Android O and later a notification needs an existing channel, so the channel is
        // created before the builder is chosen.
        createChannel()
        val pending = PendingIntent.getActivity(this, 0, intent, 0)
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
        } else {
            NotificationCompat.Builder(this)
        }
        val notification = builder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText("Загрузка файла")
                .setContentTitle(filePath)
                .setContentIntent(pending)
                .build()
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The id is the current time in milliseconds modulo 10000, so it always falls between 0
        // and 9999.
        notificationManager.notify((System.currentTimeMillis() % 10000).toInt(), notification)
    }

    /**
     * Called before every notification. Creating a channel whose id already exists does not add a
     * duplicate.
     */
    private fun createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL,
                    NOTIFICATION_CHANNEL, importance)
            notificationChannel.description = "Files downloading"
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * On Lollipop and later the reply goes to filePath, which takes an array of URIs. Older
     * versions use fileData, which takes a single URI, and only that branch checks the request
     * code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The page's callback must be answered even when the user cancels. Otherwise the
            // WebView will not open the file input again.
            if (resultCode == Activity.RESULT_CANCELED) {
                filePath?.onReceiveValue(null)
                filePath = null
                return
            }
            var resultsQ: Array<Uri>? = null
            if (resultCode == Activity.RESULT_OK) {
                if (filePath == null) return
                var clipData: ClipData? = null
                var stringData: String? = null
                try {
                    // When data is null, the exception is swallowed and both values stay null.
                    // That sends a camera capture into the capturedFileData branch below.
                    clipData = data!!.clipData
                    stringData = data.dataString
                } catch (e: Exception) {
                }
                // No picker data together with a prepared camera path means the camera app wrote
                // straight into the file passed as "output".
                if (clipData == null && stringData == null && (camFileData != null || camVideoData != null)) {
                    resultsQ = arrayOf(Uri.parse(capturedFileData()))
                } else {
                    if (clipData != null) { // checking if multiple files selected or not

                        // A multi-select returns the chosen files as clip items, one URI per item.
                        resultsQ = Array(clipData.itemCount) { i -> clipData.getItemAt(i).uri }
                    } else {
                        try {
                            // Some camera apps return only a thumbnail bitmap under "data". That
                            // bitmap is saved to MediaStore and its URI string replaces
                            // dataString. If this fails, stringData keeps the picker's dataString.
                            val image = data!!.extras!!["data"] as Bitmap?
                            val bytes = ByteArrayOutputStream()
                            image!!.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
                            stringData = MediaStore.Images.Media.insertImage(contentResolver, image, null, null)
                        } catch (e: Exception) {
                        }
                        resultsQ = arrayOf(Uri.parse(stringData))
                    }
                }
            }
            // Null URIs are dropped before the reply. resultsQ is still null when the result code
            // is neither OK nor CANCELED.
            filePath!!.onReceiveValue(resultsQ?.filterNotNull()?.toTypedArray())
            filePath = null
        } else {
            if (requestCode != file_req_code || fileData == null) return
            val result = if (data == null || resultCode != Activity.RESULT_OK) null else data.data
            fileData?.onReceiveValue(result)
            fileData = null
        }
    }

    private fun setWebChromeClient() {
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                    webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
                // filePermissions asks for the missing permissions and returns false. Returning
                // false tells the WebView that no chooser was shown, so the user has to open the
                // file input again after granting.
                if (filePermissions() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    filePath = filePathCallback
                    camFileData = null
                    camVideoData = null
                    var takePictureIntent: Intent? = null
                    var takeVideoIntent: Intent? = null
                    var includeVideo = false
                    var includePhoto = false

                    /*-- checking the accept parameter to determine which intent(s) to include --*/outer@ for (item in fileChooserParams.acceptTypes) {
                        val type = item.split(", ?+").toTypedArray()
                        for (item1 in type) {
                            when(item1) {
                                "image/*" ->
                                    includePhoto = true
                                "video/*" ->
                                    includeVideo = true
                                "*/*" -> {
                                    includePhoto = true
                                    includeVideo = true
                                    break@outer
                                }
                            }
                        }
                    }

                    // Also true when acceptTypes is empty, so a file input with no accept list
                    // offers both photo and video capture.
                    if (fileChooserParams.acceptTypes.all { it.isEmpty() }) { // no `accept` parameter was specified, allow both photo and video
                        includePhoto = true
                        includeVideo = true
                    }
                    if (includePhoto) {
                        takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        try {
                            var photoFile: File? = null
                            try {
                                // createImage places a uniquely named temp file in the app's
                                // external pictures folder.
                                photoFile = createImage()
                                takePictureIntent.putExtra("PhotoPath", camFileData)
                            } catch (ex: IOException) {
                                // Error occurred while creating the File

                                Timber.e(ex, "Image file creation failed")
                            }
                            if (photoFile != null) {
                                // Stored with a "file:" prefix so that Uri.parse in
                                // capturedFileData can turn it back into a path for the size
                                // check. "output" is the key MediaStore uses for the capture
                                // target.
                                camFileData = "file:" + photoFile.absolutePath
                                takePictureIntent.putExtra("output", Uri.fromFile(photoFile))
                            } else {
                                // If the target file could not be made, the photo option is
                                // dropped rather than offering a capture with nowhere to save.
                                camFileData = null
                                takePictureIntent = null
                            }
                        } catch (e: Exception) {
                            Timber.e(e)
                        }
                    }
                    if (includeVideo) {
                        takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                        try {
                            var videoFile: File? = null
                            try {
                                videoFile = createVideo()
                            } catch (ex: IOException) {
                                // Error occurred while creating the File

                                Timber.e(ex, "Video file creation failed")
                            }
                            if (videoFile != null) {
                                // Same scheme as the photo path, with a separate field so that
                                // each capture file can be checked on its own.
                                camVideoData = "file:" + videoFile.absolutePath
                                takeVideoIntent.putExtra("output", Uri.fromFile(videoFile))
                            } else {
                                camVideoData = null
                                takeVideoIntent = null
                            }
                        } catch (e: Exception) {
                            Timber.e(e)
                        }
                    }
                    // The chooser's main entry is the generic picker for openable content of
                    // fileType. The capture intents are added beside it as extra entries.
                    val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
                    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
                    contentSelectionIntent.type = fileType
                    if (multipleFiles) {
                        contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                    }

                    val intentArray = when {
                        takePictureIntent != null && takeVideoIntent != null -> arrayOf(takePictureIntent, takeVideoIntent)
                        takePictureIntent != null -> arrayOf(takePictureIntent)
                        takeVideoIntent != null -> arrayOf(takeVideoIntent)
                        else -> arrayOf()
                    }
                    val chooserIntent = Intent(Intent.ACTION_CHOOSER)
                    chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, "File chooser")
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)
                    // The result comes back through onActivityResult, which answers and clears
                    // filePath.
                    startActivityForResult(chooserIntent, file_req_code)
                    return true
                }
                return false
            }
        }
    }

    /**
     * Before Android M, permissions are granted at install, so the check only runs from M upward.
     * Storage and camera access are both required, and request code 1 is used.
     */
    fun filePermissions(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), 1)
                return false
            }
        }
        return true
    }

    @Throws(IOException::class)
    private fun createImage(): File {
        // File.createTempFile appends random digits to the prefix, which keeps names unique even
        // when two files share a timestamp.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "img_" + timeStamp + "_"
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(imageFileName, ".jpg", storageDir)
    }

    @Throws(IOException::class)
    private fun createVideo(): File {
        val fileName = "file_" + SimpleDateFormat("yyyy_mm_ss").format(Date()) + "_"
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(fileName, ".3gp", storageDir)
    }

    /**
     * Back moves through the WebView's history first. It closes the activity only when there is no
     * earlier page.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Exactly one branch applies. "/Pages/" addresses are only rewritten, while all other
     * addresses get the grant, secret, code and user id, joined with "&" if a query already exists
     * and with "?" otherwise.
     */
    private fun getFullUrl(url: String): String {
        var replacedUrl = url
        when {
            replacedUrl.contains(pages) -> replacedUrl = replacedUrl.replace(pages, byAlias)
            replacedUrl.contains("?") -> {
                replacedUrl += "&grant_type=$grantType&client_secret=$clientSecret&code=$code&current_user_id=$currentUserId"
            }
            else -> {
                replacedUrl += "?grant_type=$grantType&client_secret=$clientSecret&code=$code&current_user_id=$currentUserId"
            }
        }
        return replacedUrl
    }

    /**
     * Shows a short toast through the application context when a page load reports an error.
     */
    class Callback : WebViewClient() {
        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            Toast.makeText(MainApp.instance.applicationContext, "Failed loading app!", Toast.LENGTH_SHORT)
                    .show()
        }
    }

    /**
     * Each callback is answered once and then set to null, which marks that no chooser reply is
     * pending.
     */
    private var fileData: ValueCallback<Uri>? = null
    private var filePath: ValueCallback<Array<Uri>>? = null
    private val fileType = "*/*" //can use image/, video/, or empty for all types
    private val multipleFiles = true //can be set to false for single file uploads
    private val file_req_code = 1
    /**
     * Both camera paths hold "file:" URI strings for capture targets. They are reset each time the
     * chooser opens and read back in onActivityResult.
     */
    private var camFileData: String? = null
    private var camVideoData: String? = null

    /**
     * Returns the first prepared capture file that actually has bytes in it, and falls back to any
     * non-null path. For example, if a photo file was prepared but the user recorded a video, the
     * empty photo file is skipped and the video path is returned.
     */
    private fun capturedFileData(): String? =
            listOf(camFileData, camVideoData).firstOrNull { it != null && File(Uri.parse(it).path ?: "").length() > 0 }
                    ?: camFileData ?: camVideoData

    private var lastClickedUrl = ""

    fun requestPermission() {

    }

    /**
     * Registered in onStart and unregistered in onStop, so those two calls must stay paired.
     */
    private val downloadCompleteReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
        }
    }

    companion object {

        private const val EXTRA_URL = "ru.cherkizovo.extra.URL"
        private const val EXTRA_TITLE = "ru.cherkizovo.extra.TITLE"
        private const val EXTRA_GRANT_TYPE = "ru.cherkizovo.extra.GRANT_TYPE"
        private const val EXTRA_CLIENT_SECRET = "ru.cherkizovo.extra.CLIENT_SECRET"
        private const val EXTRA_CODE = "ru.cherkizovo.extra.CODE"
        private const val EXTRA_CURRENT_USER_ID = "ru.cherkizovo.extra.CURRENT_USER_ID"

        /**
         * This string serves as both the channel id and its user-visible name.
         */
        private const val NOTIFICATION_CHANNEL: String = "ru.brivavia.downloads.default"

        /**
         * Puts every value that the lazy properties read into the intent's extras. url must be
         * non-null, because onCreate reads it with a non-null assertion.
         */
        fun createIntent(context: Context, title: String?, url: String, grantType: String?, clientSecret: String?, code: String?, currentUserId: Long): Intent {
            return Intent(context, WebViewActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_GRANT_TYPE, grantType)
                putExtra(EXTRA_CLIENT_SECRET, clientSecret)
                putExtra(EXTRA_CODE, code)
                putExtra(EXTRA_CURRENT_USER_ID, currentUserId)
            }
        }
    }
}
