@file:JvmName("AttachPhotoActivityPermissionsDispatcher")

package ru.brivavia.publications.publication.photo

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

private const val REQUEST_LOADPHOTOS = 0

private val PERMISSION_LOADPHOTOS = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

/**
 * Calls loadPhotos at once when both storage permissions are held; otherwise asks for them.
 */
fun AttachPhotoActivity.loadPhotosWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_LOADPHOTOS)) {
        loadPhotos()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_LOADPHOTOS, REQUEST_LOADPHOTOS)
    }
}

/**
 * loadPhotos runs only when every permission was granted; a denial leaves the grid empty.
 */
fun AttachPhotoActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_LOADPHOTOS -> if (PermissionUtils.verifyPermissions(*grantResults)) {
            loadPhotos()
        }
    }
}
