/*
 * Puts runtime permission checks in front of the activity's camera and gallery requests, each with
 * its own request code and permission list. A request goes straight to the picker when every
 * permission is already held, and otherwise asks the system. The activity forwards the answer to
 * onRequestPermissionsResult here, which starts the picker or calls a denial handler.
 */
@file:JvmName("EmptyMediaActivityPermissionsDispatcher")

package ru.brivavia.data.device.photo

import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private const val REQUEST_REQUESTCAMERAINTENT = 5

private val PERMISSION_REQUESTCAMERAINTENT = arrayOf("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")

private const val REQUEST_REQUESTGALLERYINTENT = 6

private val PERMISSION_REQUESTGALLERYINTENT = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")

fun EmptyMediaActivity.requestCameraIntentWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_REQUESTCAMERAINTENT)) {
        requestCameraIntent()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_REQUESTCAMERAINTENT, REQUEST_REQUESTCAMERAINTENT)
    }
}

fun EmptyMediaActivity.requestGalleryIntentWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_REQUESTGALLERYINTENT)) {
        requestGalleryIntent()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_REQUESTGALLERYINTENT, REQUEST_REQUESTGALLERYINTENT)
    }
}

fun EmptyMediaActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    // Request codes other than 5 and 6 are ignored.
    when (requestCode) {
        REQUEST_REQUESTCAMERAINTENT -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                requestCameraIntent()
            } else {
                // For example, CAMERA granted but WRITE_EXTERNAL_STORAGE refused fails
                // verifyPermissions. If no rationale would be shown, the user chose not to be
                // asked again; otherwise it is a plain denial.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_REQUESTCAMERAINTENT)) {
                    onNeverForCamera()
                } else {
                    onPermissionDeniedForCamera()
                }
            }
        }
        REQUEST_REQUESTGALLERYINTENT -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                requestGalleryIntent()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_REQUESTGALLERYINTENT)) {
                    onNeverForPickPhotoFromGallery()
                } else {
                    onPermissionDeniedForPickPhotoFromGallery()
                }
            }
        }
    }
}
