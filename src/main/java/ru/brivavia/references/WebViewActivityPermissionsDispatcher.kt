/*
 * Handles the WRITE_EXTERNAL_STORAGE request for WebViewActivity: the check calls
 * requestPermission at once when the permission is already held and otherwise asks the system. The
 * result handler calls requestPermission only when the grant results pass, so the activity must
 * forward its permission result here.
 */
@file:JvmName("WebViewActivityPermissionsDispatcher")

package ru.brivavia.references

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

private const val REQUEST_REQUESTPERMISSION = 0

private val PERMISSION_REQUESTPERMISSION = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")

fun WebViewActivity.requestPermissionWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_REQUESTPERMISSION)) {
        requestPermission()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_REQUESTPERMISSION, REQUEST_REQUESTPERMISSION)
    }
}

fun WebViewActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        // Any other request code is ignored.
        REQUEST_REQUESTPERMISSION -> if (PermissionUtils.verifyPermissions(*grantResults)) {
            requestPermission()
        }
    }
}
