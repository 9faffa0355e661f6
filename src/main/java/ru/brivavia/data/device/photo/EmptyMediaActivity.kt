/*
 * Runs an activity with no UI that checks camera or gallery permissions, hands the request to
 * MediaFilePicker and reports the outcome through PhotoPickerManager before finishing. Callers
 * build the launching intent with a companion factory, which fixes the source, the
 * multiple-selection flag and a content type. Picked files go to setContentPicked, refusals to
 * setError and a cancelled result to cancel, and each path then calls finish.
 */
package ru.brivavia.data.device.photo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import java.io.File
import ru.cherkizovo.R
import ru.brivavia.data.device.photo.errors.NeverAskedAgainPermissionException
import ru.brivavia.data.device.photo.errors.PermissionDeniedException
import ru.brivavia.domain.ApplicationException
import timber.log.Timber

class EmptyMediaActivity : Activity(), MediaFilePicker.OnFilePickerListener {

    /**
     * Built in onCreate from any saved picker state, so nothing may touch it before onCreate runs.
     */
    private lateinit var mediaFilePicker: MediaFilePicker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val isMultipleContentSelection = intent.getBooleanExtra(EXTRA_IS_MULTIPLE_PHOTO_SELECTION, false)
        // Defaults to 1 when absent; the factories pass 1 for photo, 2 for video and 3 for files.
        val contentType = intent.getIntExtra(EXTRA_CONTENT_TYPE, 1)
        mediaFilePicker = MediaFilePicker(this, this, contentType, isMultipleContentSelection,
                savedInstanceState?.getBundle(ARG_PHOTO_PICKER))
        mediaFilePicker.setPrivateDir(true)
        // Every factory sets this extra through createIntent; an intent without it would fail this
        // non-null cast.
        val imageSource = intent.getSerializableExtra(EXTRA_IMAGE_SOURCE) as ImageSource
        Timber.d("imageSource = ${imageSource.name}")
        // On recreation the picker's state comes back from the saved bundle, so the permission
        // request and picker launch are not repeated.
        if (savedInstanceState == null) when (imageSource) {
            ImageSource.CAMERA ->
                requestCameraIntentWithPermissionCheck()
            ImageSource.GALLERY ->
                requestGalleryIntentWithPermissionCheck()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Lets a recreated activity rebuild MediaFilePicker with the same state in onCreate.
        outState.putBundle(ARG_PHOTO_PICKER, mediaFilePicker.saveState())
        super.onSaveInstanceState(outState)
    }

    fun requestCameraIntent() {
        Timber.i("Requesting camera intent")
        mediaFilePicker.requestCameraIntent()
    }

    fun requestGalleryIntent() {
        Timber.i("Requesting gallery intent")
        mediaFilePicker.requestGalleryIntent()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker sees the result first; a cancel then drops the manager's subscription, so the
        // waiting Single gets no value.
        mediaFilePicker.onActivityResult(requestCode, resultCode, data)
        Timber.d("onActivityResult:: resultCode = $resultCode")
        if (resultCode == RESULT_CANCELED) {
            PhotoPickerManager.cancel()
            finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the grant results to the dispatcher extension, which starts the picker or reports
        // a refusal.
        onRequestPermissionsResult(requestCode, grantResults)
        Timber.d("onRequestPermissionsResult:: requestCode = $requestCode  permissions = $permissions " +
                "grantResults = $grantResults")
    }

    override fun onFilesPicked(files: List<File>) {
        // The manager emits these files on the main thread to the callback set by FileRepository.
        PhotoPickerManager.setContentPicked(files)
        finish()
    }

    fun onPermissionDeniedForPickPhotoFromGallery() {
        Timber.d("onPermissionDeniedForPickPhotoFromGallery")
        onError(PermissionDeniedException(getString(R.string.permissions_gallery_denied)))
    }

    fun onNeverForPickPhotoFromGallery() {
        Timber.d("onNeverForPickPhotoFromGallery")
        onError(NeverAskedAgainPermissionException(getString(R.string.permissions_gallery_denied)))
    }

    fun onPermissionDeniedForCamera() {
        Timber.d("onPermissionDeniedForPickPhotoFromGallery")
        onError(PermissionDeniedException(getString(R.string.permissions_camera_denied)))
    }

    fun onNeverForCamera() {
        Timber.d("onNeverForPickPhotoFromGallery")
        onError(NeverAskedAgainPermissionException(getString(R.string.permissions_camera_denied)))
    }

    /**
     * Shared by all four refusal handlers: the exception reaches the manager's subject as an
     * error, and the activity closes.
     */
    private fun onError(exception: ApplicationException) {
        Timber.d("onError:: message = ${exception.message}")
        PhotoPickerManager.setError(exception)
        finish()
    }

    companion object {

        private const val EXTRA_IS_MULTIPLE_PHOTO_SELECTION = "EXTRA_IS_MULTIPLE_PHOTO_SELECTION"
        private const val EXTRA_IMAGE_SOURCE = "EXTRA_IMAGE_SOURCE"
        private const val EXTRA_CONTENT_TYPE = "EXTRA_CONTENT_TYPE"
        private const val ARG_PHOTO_PICKER = "ARG_PHOTO_PICKER"
        private const val EXTRA_RESULT_FILE_URI = "EXTRA_RESULT_FILE_URI"

        fun makePhotoByCamera(context: Context): Intent {
            // Camera factories always turn off multiple selection; the new-task flag lets the
            // intent start from a non-activity context such as the application context.
            return createIntent(context, ImageSource.CAMERA, false, 1)
                    .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
        }

        fun makePhotoFromGallery(context: Context, isMultiplePhotoSelection: Boolean = false): Intent {
            return createIntent(context, ImageSource.GALLERY, isMultiplePhotoSelection, 1)
                    .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
        }

        fun makeFileFromGallery(context: Context, isMultiplePhotoSelection: Boolean = false): Intent {
            return createIntent(context, ImageSource.GALLERY, isMultiplePhotoSelection, 3)
                    .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
        }

        fun makeVideoByCamera(context: Context): Intent {
            return createIntent(context, ImageSource.CAMERA, false, 2)
                    .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
        }

        fun makeVideoFromGallery(context: Context, isMultipleVideoSelection: Boolean = false): Intent {
            return createIntent(context, ImageSource.GALLERY, isMultipleVideoSelection, 2)
        }

        private fun createIntent(context: Context, imageSource: ImageSource, isMultiplePhotoSelection: Boolean,
                                 contentType: Int): Intent {
            val intent = Intent(context, EmptyMediaActivity::class.java)
            intent.putExtra(EXTRA_IMAGE_SOURCE, imageSource)
            intent.putExtra(EXTRA_IS_MULTIPLE_PHOTO_SELECTION, isMultiplePhotoSelection)
            intent.putExtra(EXTRA_CONTENT_TYPE, contentType)
            return intent
        }

        /**
         * Returns null when data is null or has no result URI extra.
         */
        fun unpackData(data: Intent?): Uri? {
            return data?.getParcelableExtra(EXTRA_RESULT_FILE_URI)
        }
    }
}
