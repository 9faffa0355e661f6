/*
 * Opens the QR code through openQRCode when the camera permission is already held, and otherwise
 * requests it under code 10.
 */
package ru.brivavia.main.more

import permissions.dispatcher.PermissionUtils

private const val REQUEST_OPENQRCODE = 10

private val PERMISSION_OPENQRCODE = arrayOf("android.permission.CAMERA")

fun MoreFragment.openQRCodeWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_OPENQRCODE)) {
        openQRCode()
    } else {
        requestPermissions(PERMISSION_OPENQRCODE, REQUEST_OPENQRCODE)
    }
}

/**
 * Only the camera request code, with every result granted, leads to openQRCode; denials and other
 * codes do nothing.
 */
fun MoreFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_OPENQRCODE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                openQRCode()
            }
        }
        else -> {
        }
    }
}
