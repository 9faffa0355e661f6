/*
 * Holds a pending file download for a PublicationActivity while write-storage permission is
 * requested. proceed asks again, cancel reports the denial, and grant downloads the stored
 * attachment.
 */
package ru.brivavia.publications.publication

import androidx.core.app.ActivityCompat

import java.lang.ref.WeakReference

import permissions.dispatcher.GrantableRequest

import ru.brivavia.domain.publications.Attachment

internal class PublicationActivityDownloadFilePermissionRequest(target: PublicationActivity, private val attachment: Attachment) : GrantableRequest {
    /**
     * The weak reference lets the activity be collected while the request waits; each method then
     * does nothing once it is gone.
     */
    private val weakTarget: WeakReference<PublicationActivity> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_DOWNLOADFILE, REQUEST_DOWNLOADFILE)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.onDeniedForFileRead()
    }

    override fun grant() {
        val target = weakTarget.get() ?: return
        target.downloadFile(attachment)
    }
}
