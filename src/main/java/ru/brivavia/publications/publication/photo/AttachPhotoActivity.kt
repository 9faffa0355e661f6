/*
 * Shows a bottom sheet for picking photos from the device gallery or taking one with the camera,
 * and hands the chosen file paths back to the caller. The activity builds an AttachPhotoPresenter,
 * which fills a three-column grid with gallery paths through onPhotosLoaded and reports a camera
 * shot through onPhotoPicked. AttachPhotoDelegate keeps track of the checked paths and passes back
 * a count, which drives the action label. Gallery loading runs only on first creation and goes
 * through the generated permission check. Callers start the screen with getIntent and read the
 * result with unpackImagesPath, and both use the EXTRA_OUT_PATH_IMAGES key.
 */
package ru.brivavia.publications.publication.photo

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.annotation.AnyRes
import androidx.annotation.AttrRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.amplitude.api.Amplitude
import com.google.android.material.bottomsheet.BottomSheetBehavior

import kotlinx.android.synthetic.main.activity_attach_photo.*

import org.jetbrains.anko.toast

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions

import ru.cherkizovo.R
import ru.brivavia.base.BaseActivity
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.extensions.DEFAULT_DELAY_MS
import ru.brivavia.base.extensions.loadVector
import ru.brivavia.base.extensions.onClick
import ru.brivavia.base.extensions.setDrawableLeft
import ru.brivavia.base.utils.ContextUtils
import ru.brivavia.internal.di.Injection

import timber.log.Timber

@RuntimePermissions
class AttachPhotoActivity : BaseActivity(), AttachPhotoPresenter.View {

    private lateinit var presenter: AttachPhotoPresenter

    private val adapter: DelegationAdapter = DelegationAdapter()
    private lateinit var attachPhotoDelegate: AttachPhotoDelegate

    @SuppressLint("RestrictedApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attach_photo)

        overridePendingTransition(R.anim.slide_in_bottom, 0)

        Amplitude.getInstance().logEvent("Opened AttachPhoto")

        presenter = AttachPhotoPresenter(
            this, Injection.providePhotoDataSource(this),
            Injection.provideLoadPhotosFromGallery(this),
            Injection.uiScheduler
        )

        // The sheet's state drives the status bar: expanded uses the theme's primary dark colour
        // and any other state uses dim grey. Hiding the sheet finishes the activity.
        BottomSheetBehavior.from(vgPhotosContainer).setBottomSheetCallback(object :
            BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(view: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> setStatusBarDim(false)
                    BottomSheetBehavior.STATE_HIDDEN -> closeBottomSheet()
                    else -> setStatusBarDim(true)
                }
            }

            override fun onSlide(view: View, slideOffset: Float) {
                // Once the sheet's top reaches the app bar's bottom, percentage rises from 0 to 1
                // as the sheet slides under the bar. It equals (height - (top - barTop)) / height.
                // For example, with height 56, barTop 0 and top 28, it gives 0.5, so the sheet
                // gets 28px of top padding and the bar is drawn at half opacity.
                if (view.top <= ablAppBar.bottom) {
                    val percentage = (((ablAppBar.height - (view.top - ablAppBar.top)).toFloat() /
                            (ablAppBar.height.toFloat() / 100f)) / 100)

                    view.setPadding(0, (percentage * ablAppBar.height).toInt(), 0, vgPhotosContainer.paddingBottom)
                    ablAppBar.visibility = View.VISIBLE
                    ablAppBar.alpha = percentage
                } else {
                    // Padding is reset only when it is non-zero, so slides below the bar do not
                    // apply the same padding again on every callback.
                    if (vgPhotosContainer.paddingTop != 0) {
                        vgPhotosContainer.setPadding(0, 0, 0, vgPhotosContainer.paddingBottom)
                    }
                    ablAppBar.visibility = View.INVISIBLE
                }
            }
        })

        setStatusBarDim(true)

        initRecyclerView()
        tvTakePicture.setDrawableLeft(loadVector(R.drawable.ic_take_photo, this))
        setListeners()

        // After the activity is recreated this call is skipped, so the grid is not refilled here.
        if (savedInstanceState == null) {
            loadPhotosWithPermissionCheck()
        }
    }

    /**
     * The generated loadPhotosWithPermissionCheck calls this only once both storage permissions
     * are granted.
     */
    @NeedsPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun loadPhotos() {
        presenter.loadPhotosOnDevice()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the result to the generated two-argument handler, which runs loadPhotos when the
        // permissions are granted.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    private fun initRecyclerView() {
        photoAttachments.layoutManager = GridLayoutManager(this, COUNT_COLUMNS)

        // The callback receives the number of checked photos. Zero shows the cancel label, and any
        // other count is formatted into the attach label.
        attachPhotoDelegate = AttachPhotoDelegate(this, COUNT_COLUMNS, adapter) {
            tvAttach.text = if (it == 0)
                getString(R.string.attach_photo_cancel)
            else
                getString(R.string.attach_photo_attach, it)
        }

        adapter.delegatesManager.addDelegate(attachPhotoDelegate)
        photoAttachments.adapter = adapter
    }

    /**
     * Even with no photos selected, this returns RESULT_OK with an empty list.
     */
    private fun finishWithResultImages(imagePaths: ArrayList<String>) {
        val resultIntent = Intent().apply {
            putStringArrayListExtra(EXTRA_OUT_PATH_IMAGES, imagePaths)
        }

        setResult(RESULT_OK, resultIntent)
        finish()
    }

    private fun getSelectedPhotos() = attachPhotoDelegate.selectedPhotos

    private fun setListeners() {
        tvAttach.onClick {
            finishWithResultImages(getSelectedPhotos())
        }

        // Debounce: after a tap, further taps are ignored until DEFAULT_DELAY_MS has passed, so
        // quick repeated taps do not open the camera twice. The flag lives in this closure only.
        var noClickPeriodPassed = true
        vgTakePicture.setOnClickListener {
            if (noClickPeriodPassed) {
                noClickPeriodPassed = false
                presenter.makePhotoByCamera(this)
                it.postDelayed({ noClickPeriodPassed = true }, DEFAULT_DELAY_MS)
            }
        }

        vTouchOutside.onClick {
            closeBottomSheet()
        }
    }

    override fun onPhotoPicked(path: String?) {
        Amplitude.getInstance().logEvent("AttachPhoto: picked photo")

        // The !! throws if the presenter reports a null path.
        Timber.i("Photo path: ${path!!}")
        // The activity finishes with only the camera photo, so photos checked in the grid are not
        // returned on this path.
        adapter.add(path, 0)
        finishWithResultImages(arrayListOf(path))
    }

    override fun onPhotosLoaded(paths: List<String>) {
        adapter.addAll(paths)
    }

    override fun showError(message: String?) {
        message?.let { toast(it) }
    }

    override fun onDeniedPermission(message: String) {
        toast(message)
    }

    /**
     * Choosing the button opens the app settings and also finishes the activity. Cancelling the
     * dialog leaves the activity open.
     */
    override fun onNeverAskedAgainPermission(message: String) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(getString(R.string.permissions_alert_open_settings)) { _, _ ->
                ContextUtils.openAppSettings(this)
                finish()
            }
            .setCancelable(true)
            .show()
    }

    private fun closeBottomSheet() {

        finish()
    }

    /**
     * Every exit goes through here, including hiding the sheet and returning a result, so each one
     * plays the slide-out animation.
     */
    override fun finish() {
        super.finish()

        overridePendingTransition(0, R.anim.slide_out_bottom)
    }

    /**
     * Below Lollipop the status bar colour is left unchanged.
     */
    private fun setStatusBarDim(dim: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = if (dim)
                ContextCompat.getColor(this, R.color.grey800)
            else
                ContextCompat.getColor(this, getThemedResId(android.R.attr.colorPrimaryDark))
        }
    }

    /**
     * Resolves a theme attribute to the resource id it points to. It returns 0 when the theme does
     * not set the attribute, because 0 is the default passed to getResourceId.
     */
    @SuppressLint("Recycle")
    @AnyRes
    private fun getThemedResId(@AttrRes attrId: Int): Int {
        val ts = theme.obtainStyledAttributes(IntArray(1) {
            attrId
        })
        val res = ts.getResourceId(0, 0)
        ts.recycle()
        return res
    }

    companion object {

        private const val COUNT_COLUMNS = 3
        private const val EXTRA_OUT_PATH_IMAGES = "EXTRA_OUT_PATH_IMAGES"

        fun getIntent(context: Context): Intent {
            return Intent(context, AttachPhotoActivity::class.java)
        }

        /**
         * Returns null when data is null or does not carry the extra, for example when the screen
         * closed without setting a result.
         */
        fun unpackImagesPath(data: Intent?): ArrayList<String>? {
            return data?.getStringArrayListExtra(EXTRA_OUT_PATH_IMAGES)
        }
    }
}
