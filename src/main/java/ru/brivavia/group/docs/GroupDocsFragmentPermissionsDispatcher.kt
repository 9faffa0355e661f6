/*
 * Gates file downloads behind the write-external-storage permission. The check function downloads
 * at once if the permission is already granted; otherwise it stores a pending request and asks for
 * it. The result handler later grants that request or reports a denial, then clears the stored
 * request.
 */
@file:JvmName("GroupDocsFragmentPermissionsDispatcher")

package ru.brivavia.group.docs

import android.Manifest

import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

import ru.brivavia.domain.publications.Attachment

internal const val REQUEST_NEEDSDOWNLOADFILE = 8

internal val PERMISSION_NEEDSDOWNLOADFILE = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

/**
 * A single shared slot at file level, so a newer unanswered request overwrites an older one.
 */
private var PENDING_NEEDSDOWNLOADFILE: GrantableRequest? = null

fun GroupDocsFragment.needsDownloadFileWithPermissionCheck(file: Attachment) {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_NEEDSDOWNLOADFILE)) {
        needsDownloadFile(file)
    } else {
        PENDING_NEEDSDOWNLOADFILE = GroupDocsFragmentNeedsDownloadFilePermissionRequest(this, file)
        requestPermissions(PERMISSION_NEEDSDOWNLOADFILE, REQUEST_NEEDSDOWNLOADFILE)
    }
}

fun GroupDocsFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_NEEDSDOWNLOADFILE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                PENDING_NEEDSDOWNLOADFILE?.grant()
            } else {
                // If there is no rationale to show after a denial, the user chose never to be
                // asked again.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_NEEDSDOWNLOADFILE)) {
                    onNeverForFileRead()
                } else {
                    onDeniedForFileRead()
                }
            }
            PENDING_NEEDSDOWNLOADFILE = null
        }
    }
}
