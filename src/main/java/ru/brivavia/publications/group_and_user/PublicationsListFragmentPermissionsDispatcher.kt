@file:JvmName("PublicationsListFragmentPermissionsDispatcher")

package ru.brivavia.publications.group_and_user

import java.lang.ref.WeakReference

import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

import ru.brivavia.domain.publications.Attachment

private const val REQUEST_DOWNLOADFILE = 13

private val PERMISSION_DOWNLOADFILE = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")

/**
 * Holds the download waiting on the permission result; a second request before the result
 * replaces the first.
 */
private var PENDING_DOWNLOADFILE: GrantableRequest? = null

fun PublicationsListFragment.downloadFileWithPermissionCheck(attachment: Attachment) {
    if (PermissionUtils.hasSelfPermissions(requireActivity(), *PERMISSION_DOWNLOADFILE)) {
        downloadFile(attachment)
    } else {
        PENDING_DOWNLOADFILE = PublicationsListFragmentDownloadFilePermissionRequest(this, attachment)
        requestPermissions(PERMISSION_DOWNLOADFILE, REQUEST_DOWNLOADFILE)
    }
}

fun PublicationsListFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    if (requestCode == REQUEST_DOWNLOADFILE) {
        if (PermissionUtils.verifyPermissions(*grantResults)) {
            PENDING_DOWNLOADFILE?.grant()
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_DOWNLOADFILE)) {
            // Denied with no rationale to show: the user chose not to be asked again.
            onNeverForFileRead()
        } else {
            onDeniedForDownloadFile()
        }
        PENDING_DOWNLOADFILE = null
    }
}

/**
 * Keeps the attachment until the result arrives; the fragment is held weakly.
 */
private class PublicationsListFragmentDownloadFilePermissionRequest(
        target: PublicationsListFragment,
        private val attachment: Attachment
) : GrantableRequest {
    private val weakTarget = WeakReference(target)

    override fun proceed() {
        weakTarget.get()?.requestPermissions(PERMISSION_DOWNLOADFILE, REQUEST_DOWNLOADFILE)
    }

    override fun cancel() {
        weakTarget.get()?.onDeniedForDownloadFile()
    }

    override fun grant() {
        weakTarget.get()?.downloadFile(attachment)
    }
}
