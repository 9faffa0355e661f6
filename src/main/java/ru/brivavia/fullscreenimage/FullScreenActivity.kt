/*
 * Shows a swipeable full-screen gallery of photos passed in an Intent, in either share mode or
 * remove mode. In share mode the current image is loaded as a Bitmap, FullscreenPresenter turns it
 * into a file, and the file is shared through a FileProvider URI. In remove mode photos are
 * deleted from the adapter's list, and on back the remaining list is returned as the activity
 * result, which callers read with unpackPhotos. Tapping a photo toggles the toolbar and the top
 * scrim.
 */
package ru.brivavia.fullscreenimage

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.viewpager.widget.ViewPager
import androidx.core.content.FileProvider

import com.amplitude.api.Amplitude
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import java.io.File

import kotlinx.android.synthetic.main.activity_fullscreen.*

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.utils.SharingUtils
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.internal.di.Injection

class FullScreenActivity : BaseActivity(), ImageAdapter.ClickListener, FullscreenPresenter.View {
    companion object {
        private const val EXTRA_PHOTOS = "ru.cherkizovo.extra.PHOTOS"
        private const val EXTRA_START_POS = "ru.cherkizovo.extra.START_POS"
        private const val EXTRA_WITH_REMOVE = "ru.cherkizovo.extra.WITH_REMOVE"

        private const val DEFAULT_START_POSITION = 0
        private const val SCRIM_TOP_ALPHA = 180

        /**
         * The photos are copied into an ArrayList because the parcelable-list extra requires one;
         * withRemove selects remove mode instead of share mode.
         */
        fun createIntent(
            context: Context,
            photos: List<FullscreenData>,
            startPosition: Int = DEFAULT_START_POSITION,
            withRemove: Boolean = false
        ): Intent {
            return Intent(context, FullScreenActivity::class.java).apply {
                putParcelableArrayListExtra(EXTRA_PHOTOS, ArrayList(photos))
                putExtra(EXTRA_START_POS, startPosition)
                putExtra(EXTRA_WITH_REMOVE, withRemove)
            }
        }

        /**
         * Reads the list set by onBackPressed in remove mode; returns null for a null Intent or
         * when no list is attached.
         */
        fun unpackPhotos(data: Intent?): List<FullscreenData>? {
            return data?.getParcelableArrayListExtra(EXTRA_PHOTOS)
        }
    }

    private lateinit var imageAdapter: ImageAdapter
    private var progressDialog: ProgressDialog? = null

    private lateinit var presenter: FullscreenPresenter

    /**
     * Throws on first access if the Intent lacks the photo extra, so the activity must be started
     * through createIntent.
     */
    private val imageList by lazy {
        intent.getParcelableArrayListExtra<FullscreenData>(EXTRA_PHOTOS)!!
    }

    private val startPosition by lazy {
        intent.getIntExtra(EXTRA_START_POS, DEFAULT_START_POSITION)
    }

    private val withRemove by lazy {
        intent.getBooleanExtra(EXTRA_WITH_REMOVE, false)
    }

    private var isVisibleViews = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen)


        scrimTop.background.alpha = SCRIM_TOP_ALPHA
        imageAdapter = ImageAdapter(imageList, this)
        vpImages.adapter = imageAdapter

        vpImages.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                displayImageInfo(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // The pager already starts on page 0, so only a different start position needs an explicit
        // move.
        if (startPosition != DEFAULT_START_POSITION) {
            vpImages.currentItem = startPosition
        }

        // The title for the opening page is set directly rather than through the page listener.
        displayImageInfo(startPosition)
        Amplitude.getInstance().logEvent("Opened Fullscreen")

        // The share action calls this presenter, and onDestroy stops it.
        presenter = FullscreenPresenter(this, Injection.uiScheduler, Injection.rxSchedulers)
        presenter.start()
    }

    override fun onPhotoClick() {
        val visibility = if (isVisibleViews) View.GONE else View.VISIBLE
        toolbar?.visibility = visibility
        scrimTop.visibility = visibility
        isVisibleViews = !isVisibleViews
    }

    /**
     * The title reads position+1 of the total: index 2 of five photos gives the arguments 3 and 5.
     * A single photo clears the title.
     */
    private fun displayImageInfo(position: Int) {
        supportActionBar?.apply {
            title = if (imageList.size > 1) getString(R.string.fullscreen_from, position + 1, imageList.size) else null
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_fullscreen, menu)

        // Share and remove are mutually exclusive, and withRemove decides which one is shown.
        menu?.findItem(R.id.action_share)?.isVisible = !withRemove
        menu?.findItem(R.id.action_remove)?.isVisible = withRemove

        return true
    }

    /**
     * The loading dialog stays up while the bitmap loads; on load failure it is closed here, and
     * on success the bitmap goes to the presenter to become a file.
     */
    private fun saveImage(image: FullscreenData) {
        showLoadingDialog()
        val loadCallback = object : SimpleTarget<Bitmap>() {
            override fun onLoadFailed(errorDrawable: Drawable?) {
                dismissLoadingDialog()
            }

            override fun onResourceReady(image: Bitmap, transition: Transition<in Bitmap>?) {
                presenter.createFileFromBitmap(this@FullScreenActivity, image)
            }
        }

        ImageLoader.loadWithTokenAndInt(this, loadCallback, image.imageUri, null)
    }

    override fun onFileFromBitmapCreated(file: File) {
        // The authority must match a FileProvider declared as the package name plus ".provider",
        // otherwise getUriForFile throws.
        val imageUri = FileProvider.getUriForFile(
            this,
            "$packageName.provider",
            file
        )
        // Empty text is passed, so only the image carries content.
        SharingUtils.sharingTextAndImage(this, "", imageUri)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_remove -> processImageRemoving()
            R.id.action_share -> {
                saveImage(imageList[vpImages.currentItem])
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Removes the current photo from the adapter's own list, so that list must be mutable, and
     * reassigning the adapter rebuilds the pages. If the last page was removed, the index steps
     * back: three photos on index 2 leave size 2, so page becomes 1. Removing index 0 keeps page
     * 0, which then shows the former second photo. Removing the final photo leaves through
     * onBackPressed, which returns an empty list.
     */
    private fun processImageRemoving(): Boolean {
        var page = vpImages.currentItem
        imageAdapter.photos.removeAt(vpImages.currentItem)

        if (imageAdapter.photos.isEmpty()) {
            onBackPressed()
            return true
        }

        vpImages.adapter = imageAdapter
        if (imageAdapter.photos.size == page) {
            page--
        }
        displayImageInfo(page)
        vpImages.currentItem = page
        return true
    }

    /**
     * Indeterminate and not cancelable, so the user cannot dismiss it while the image is prepared.
     */
    override fun showLoadingDialog() {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.data_loading_message), true, false)
    }

    override fun dismissLoadingDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * Only remove mode sets a result, carrying the photos that remain; share mode finishes without
     * one.
     */
    override fun onBackPressed() {
        if (withRemove) {
            val data = Intent()
            data.putParcelableArrayListExtra(EXTRA_PHOTOS, ArrayList(imageAdapter.photos))
            setResult(Activity.RESULT_OK, data)
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        presenter.stop()
        super.onDestroy()
    }
}
