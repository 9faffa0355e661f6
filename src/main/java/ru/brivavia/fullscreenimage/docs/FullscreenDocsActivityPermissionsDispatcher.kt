/*
 * Runs downloadFile only once the write-external-storage permission is held:
 * downloadFileWithPermissionCheck either calls it at once or asks the system. The activity must
 * pass the answer on to onRequestPermissionsResult, which downloads if the permission was granted
 * or otherwise calls one of two denial callbacks.
 */
@file:JvmName("FullscreenDocsActivityPermissionsDispatcher")

package ru.brivavia.fullscreenimage.docs

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context

import androidx.core.app.ActivityCompat

import permissions.dispatcher.PermissionUtils

private const val REQUEST_DOWNLOADFILE = 7

private val PERMISSION_DOWNLOADFILE = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")

fun FullscreenDocsActivity.downloadFileWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, * PERMISSION_DOWNLOADFILE)) {
        downloadFile()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_DOWNLOADFILE, REQUEST_DOWNLOADFILE)
    }
}

@SuppressLint("NeedOnRequestPermissionsResult")
fun FullscreenDocsActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    if (requestCode == REQUEST_DOWNLOADFILE) {
        if (PermissionUtils.verifyPermissions(* grantResults)) {
            downloadFile()
        } else {
            // When no rationale should be shown after a denial, the user has chosen not to be
            // asked again, so onNeverForFileRead runs. Otherwise onDeniedForDownloadFile runs.
            if (!PermissionUtils.shouldShowRequestPermissionRationale(this, * PERMISSION_DOWNLOADFILE)) {
                onNeverForFileRead()
            } else {
                onDeniedForDownloadFile()
            }
        }
    }
}
