/*
 * Wraps PublicationActivity's attach and download actions in runtime permission checks: each runs
 * at once when the storage permission is held, otherwise it asks under its own request code, and
 * onRequestPermissionsResult routes the answer back. Attach needs read access and simply calls
 * attachFile on success. Download needs write access and parks its attachment in one pending
 * request, granted on success and cleared after any result. On refusal, the rationale flag
 * separates a permanent refusal from an ordinary one.
 */
@file:JvmName("PublicationActivityPermissionsDispatcher")

package ru.brivavia.publications.publication

import androidx.core.app.ActivityCompat

import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

import ru.brivavia.domain.publications.Attachment

private const val REQUEST_ATTACHFILE = 11

private val PERMISSION_ATTACHFILE = arrayOf("android.permission.READ_EXTERNAL_STORAGE")

/**
 * Only one download can wait at a time; a second call before the result replaces the first
 * attachment.
 */
private var PENDING_DOWNLOADFILE: GrantableRequest? = null

internal const val REQUEST_DOWNLOADFILE = 12

internal val PERMISSION_DOWNLOADFILE = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")

internal fun PublicationActivity.attachFileWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_ATTACHFILE)) {
        attachFile()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_ATTACHFILE, REQUEST_ATTACHFILE)
    }
}

internal fun PublicationActivity.downloadFileWithPermissionCheck(attachment: Attachment) {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_DOWNLOADFILE)) {
        downloadFile(attachment)
    } else {
        PENDING_DOWNLOADFILE = PublicationActivityDownloadFilePermissionRequest(this, attachment)
        ActivityCompat.requestPermissions(this, PERMISSION_DOWNLOADFILE, REQUEST_DOWNLOADFILE)
    }
}

internal fun PublicationActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    if (requestCode == REQUEST_ATTACHFILE) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            attachFile()
        } else {
            // A false rationale flag after a refusal is taken as a permanent refusal.
            if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_ATTACHFILE)) {
                onNeverForAttachFile()
            } else {
                onDeniedForAttachFile()
            }
        }
    } else if (requestCode == REQUEST_DOWNLOADFILE) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            PENDING_DOWNLOADFILE?.grant()
        } else {
            if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_DOWNLOADFILE)) {
                onNeverForFileRead()
            } else {
                onDeniedForFileRead()
            }
        }
        // Cleared on both outcomes, so a later result cannot download a stale attachment.
        PENDING_DOWNLOADFILE = null
    }
}
