/*
 * Shows a swipeable fullscreen pager of document images received through the launching intent, and
 * lets the user share or download the page on screen. onCreate builds the adapter from the photos
 * extra, moves to the start position, and creates a presenter that handles loading more docs,
 * sharing and downloading, then reports back through the View callbacks. Reaching the page after
 * the last image switches to the load state and asks the presenter for more; results arrive in
 * showMoreImages or showError. Download goes through the PermissionsDispatcher-generated
 * storage-permission check. On back, the presenter's paging state is returned as result extras,
 * which the companion's unpack functions read.
 */
package ru.brivavia.fullscreenimage.docs

import android.Manifest.permission
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager

import com.amplitude.api.Amplitude

import java.io.File

import org.jetbrains.anko.toast

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.RuntimePermissions

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.states.LoadState
import ru.brivavia.base.states.ViewCrossFadeAnimator
import ru.brivavia.base.states.addLoadAndErrorViews
import ru.brivavia.base.utils.ContextUtils
import ru.brivavia.base.utils.SharingUtils
import ru.brivavia.fullscreenimage.FullscreenData
import ru.brivavia.internal.di.Injection

/**
 * PermissionsDispatcher generates downloadFileWithPermissionCheck and the two-argument
 * onRequestPermissionsResult used below from the annotated methods of this class.
 */
@RuntimePermissions
class FullscreenDocsActivity : BaseActivity(), FullscreenDocsPresenter.View, LoadState, FullscreenDocsAdapter.ClickListener {

    private lateinit var presenter: FullscreenDocsPresenter
    private var progressDialog: ProgressDialog? = null
    private var actionShare: MenuItem? = null
    private var actionDownload: MenuItem? = null

    /**
     * Falls back to 0 when the intent has no start position extra.
     */
    private val startPosition: Int by lazy { intent.getIntExtra(EXTRA_START_POS, DEFAULT_START_POSITION) }

    /**
     * Indexes photos by the pager's current item; share and download reach it only through menu
     * items, which onPageSelected hides on the load-more page.
     */
    private val currentFullscreenData: FullscreenData
        get() = imageAdapter.photos[findViewById<ViewPager>(ru.brivavia.app.R.id.vpImages).currentItem]

    private lateinit var imageAdapter: FullscreenDocsAdapter

    /**
     * The view that the LoadState switchToMain, switchToLoad and switchToError calls swap against
     * the load and error views.
     */
    override val mainView: View get() = findViewById(ru.brivavia.app.R.id.vLoadState)

    /**
     * Tracks whether the toolbar and top scrim are shown; onPhotoClick flips it on each tap.
     */
    private var isVisibleViews = true
    override lateinit var viewCrossFadeAnimator: ViewCrossFadeAnimator
    override lateinit var tvErrorMessage: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen_docs)
        // These two calls set up the load and error views, and tvErrorMessage is used right after,
        // so they must come first.
        initCrossFadeAnimator()
        addLoadAndErrorViews(this)
        tvErrorMessage.setTextColor(ContextCompat.getColor(this, R.color.light_text_primary))
        // Drawable alpha runs from 0 to 255, so 180 leaves the scrim partly transparent.
        findViewById<View>(ru.brivavia.app.R.id.scrimTop).background.alpha = SCRIM_TOP_ALPHA


        // The photos extra is required; createIntent always puts it, and a missing extra fails
        // here.
        imageAdapter = FullscreenDocsAdapter(intent.getParcelableArrayListExtra<FullscreenData>(EXTRA_PHOTOS)!!, this)
        findViewById<ViewPager>(ru.brivavia.app.R.id.vpImages).adapter = imageAdapter
        // Listeners are attached before the jump to startPosition, so a nonzero start also goes
        // through onPageSelected.
        setListeners()
        // The pager already starts at item 0, so only a different start needs to be set.
        if (startPosition != DEFAULT_START_POSITION) {
            findViewById<ViewPager>(ru.brivavia.app.R.id.vpImages).currentItem = startPosition
        }
        // Sets the title for the first page shown, which onPageSelected does not report when the
        // start is 0.
        displayImageInfo(startPosition)

        // Null unless the caller passed a load-more URL; createIntent adds it only when it is
        // non-null.
        val loadMoreUrl = if (intent.hasExtra(EXTRA_LOAD_MORE_URL)) {
            intent.getStringExtra(EXTRA_LOAD_MORE_URL)
        } else {
            null
        }
        Amplitude.getInstance().logEvent("Opened FullscreedDocs")
        presenter = FullscreenDocsPresenter(this, Injection.provideGetDocs(this), Injection.provideDownloadFile(this),
                Injection.provideSaveLoadedDocsInFullscreen(this), loadMoreUrl, Injection.uiScheduler, Injection.rxSchedulers)

        presenter.start()
    }

    private fun setListeners() {
        findViewById<ViewPager>(ru.brivavia.app.R.id.vpImages).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // The page after the last image triggers loading of more docs
                if (position == imageAdapter.imagesCount) {
                    supportActionBar?.title = null
                    switchToLoad(false)
                    presenter.loadDocs(position)
                    updateMenuVisibility(false)
                } else {
                    updateMenuVisibility(true)
                    displayImageInfo(position)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    private fun displayImageInfo(position: Int) {
        switchToMain(false)
        // The load page has no image, so the title is cleared there.
        supportActionBar?.title = if (position < imageAdapter.imagesCount) imageAdapter.photos[position].fileName else null
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_fullscreen_docs, menu)

        // Kept so updateMenuVisibility can toggle them; before the menu is created they are null
        // and the safe calls do nothing.
        actionShare = menu.findItem(R.id.action_share)
        actionDownload = menu.findItem(R.id.action_download)

        return true
    }

    private fun updateMenuVisibility(isVisible: Boolean) {
        actionShare?.isVisible = isVisible
        actionDownload?.isVisible = isVisible
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_share -> {
                presenter.shareImage(this, currentFullscreenData)
                true
            }
            R.id.action_download -> {
                downloadFileWithPermissionCheck()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun shareImage(file: File) {
        // The authority must match a FileProvider declared for this package with the ".provider"
        // suffix, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(this, packageName + ".provider", file)
        SharingUtils.sharingTextAndImage(this, "", uri)
    }

    override fun showMoreImages(images: List<FullscreenData>, isNoMoreData: Boolean, adapterPosition: Int) {
        // The second argument tells the adapter whether more data remains.
        imageAdapter.addAll(images, !isNoMoreData)
        // Title and menu are refreshed only if the user is still on the page that started the
        // load; e.g. after loading 3 images at page 5 of 5, imagesCount becomes 8, so page 5 now
        // shows an image and the menu returns.
        if (findViewById<ViewPager>(ru.brivavia.app.R.id.vpImages).currentItem == adapterPosition) {
            displayImageInfo(adapterPosition)
            updateMenuVisibility(adapterPosition < imageAdapter.imagesCount)
        }
        switchToMain(false)
    }

    override fun showError(message: String?) {
        tvErrorMessage.text = message
        switchToError(false)
    }

    /**
     * Stops the presenter and closes any open progress dialog before the window goes away.
     */
    override fun onDestroy() {
        presenter.stop()
        dismissLoadingDialog()
        super.onDestroy()
    }

    /**
     * Called by the error view's retry; asks the presenter to repeat the failed load.
     */
    override fun reloadAction() {
        switchToLoad(false)
        presenter.reloadDocs()
    }

    override fun onPhotoClick() {
        Amplitude.getInstance().logEvent("FullscreenDocs: clicked on photo")
        val visibility = if (isVisibleViews) View.GONE else View.VISIBLE
        findViewById<View>(ru.brivavia.app.R.id.toolbar).visibility = visibility
        findViewById<View>(ru.brivavia.app.R.id.scrimTop).visibility = visibility
        isVisibleViews = !isVisibleViews
    }

    override fun showLoadingDialog() {
        // Indeterminate and not cancelable, so it stays until dismissLoadingDialog is called.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.data_loading_message), true, false)
    }

    override fun dismissLoadingDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    override fun onBackPressed() {
        // Returns the presenter's paging state so the caller can sync its own list with docs
        // loaded here.
        val resultIntent = Intent()
        resultIntent.putExtra(EXTRA_OUT_HAS_LOADED_DOCS, presenter.hasLoadedDocs())
        resultIntent.putExtra(EXTRA_OUT_LOAD_MORE_URL, presenter.loadMoreUrl)
        resultIntent.putExtra(EXTRA_OUT_IS_NO_MORE_DATA, presenter.isNoMoreData)
        setResult(RESULT_OK, resultIntent)
        super.onBackPressed()
    }

    /**
     * Runs only after the write storage permission is granted, called through
     * downloadFileWithPermissionCheck.
     */
    @NeedsPermission(permission.WRITE_EXTERNAL_STORAGE)
    fun downloadFile() {
        Amplitude.getInstance().logEvent("FullscreenDocs: clicked on download")
        currentFullscreenData.let { currentData ->
            val fileName = currentData.fileName ?: currentData.imageUri
            val message = getString(R.string.file_download_added_queue, fileName)
            toast(message)
            presenter.downloadImage(currentData.imageUri, fileName)
        }
    }

    @OnPermissionDenied(permission.WRITE_EXTERNAL_STORAGE)
    fun onDeniedForDownloadFile() {
        toast(R.string.publications_alert_permission_explanation_storage)
    }

    /**
     * Once the user chose never to ask again, the only way to grant access is the app settings
     * screen this dialog opens.
     */
    @OnNeverAskAgain(permission.WRITE_EXTERNAL_STORAGE)
    fun onNeverForFileRead() {
        AlertDialog.Builder(this)
                .setMessage(getString(R.string.publications_alert_permission_explanation_storage))
                .setPositiveButton(getString(R.string.permissions_alert_open_settings)) { _, _ -> ContextUtils.openAppSettings(this) }
                .setCancelable(true)
                .show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the generated dispatcher, which calls downloadFile,
        // onDeniedForDownloadFile or onNeverForFileRead.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    companion object {

        private const val DEFAULT_START_POSITION = 0
        private const val EXTRA_PHOTOS = "ru.cherkizovo.extra.PHOTOS"
        private const val EXTRA_START_POS = "ru.cherkizovo.extra.START_POS"
        private const val EXTRA_LOAD_MORE_URL = "ru.cherkizovo.extra.EXTRA_LOAD_MORE_URL"
        private const val SCRIM_TOP_ALPHA = 180

        private const val EXTRA_OUT_HAS_LOADED_DOCS = "ru.cherkizovo.extra.OUT_HAS_LOADED_DOCS"
        private const val EXTRA_OUT_LOAD_MORE_URL = "ru.cherkizovo.extra.OUT_LOAD_MORE_URL"
        private const val EXTRA_OUT_IS_NO_MORE_DATA = "ru.cherkizovo.extra.OUT_IS_NO_MORE_DATA"

        /**
         * Copies photos into an ArrayList because the intent extra needs that type.
         */
        fun createIntent(context: Context, photos: List<FullscreenData>, startPos: Int = DEFAULT_START_POSITION,
                         startLoadMoreUrl: String? = null): Intent {
            val intent = Intent(context, FullscreenDocsActivity::class.java)
            intent.putParcelableArrayListExtra(EXTRA_PHOTOS, ArrayList(photos))
            intent.putExtra(EXTRA_START_POS, startPos)
            if (startLoadMoreUrl != null)
                intent.putExtra(EXTRA_LOAD_MORE_URL, startLoadMoreUrl)
            return intent
        }

        /**
         * Returns null when there is no result intent and false when the extra is missing; the two
         * unpack functions below follow the same rule.
         */
        fun unpackNewDocsLoaded(data: Intent?): Boolean? {
            return data?.getBooleanExtra(EXTRA_OUT_HAS_LOADED_DOCS, false)
        }

        fun unpackLoadMoreUrl(data: Intent?): String? {
            return data?.getStringExtra(EXTRA_OUT_LOAD_MORE_URL)
        }

        fun unpackIsNoMoreData(data: Intent?): Boolean? {
            return data?.getBooleanExtra(EXTRA_OUT_IS_NO_MORE_DATA, false)
        }
    }
}
