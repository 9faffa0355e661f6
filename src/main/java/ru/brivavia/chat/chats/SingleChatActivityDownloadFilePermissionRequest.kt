/*
 * Holds one file download for SingleChatActivity while storage permission is pending. The request
 * is replayed through grant, or ended through cancel. Each callback does nothing once the activity
 * is gone.
 */
package ru.brivavia.chat.chats

import androidx.core.app.ActivityCompat

import java.lang.ref.WeakReference

import permissions.dispatcher.GrantableRequest

import ru.brivavia.domain.publications.Attachment

internal class SingleChatActivityDownloadFilePermissionRequest(target: SingleChatActivity,
                                                      private val attachment: Attachment)
    : GrantableRequest {

    /**
     * A weak reference, so a request still pending does not keep a finished activity in memory.
     */
    private val weakTarget: WeakReference<SingleChatActivity> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get()?: return
        ActivityCompat.requestPermissions(target, PERMISSION_DOWNLOADFILE, REQUEST_DOWNLOADFILE)
    }

    override fun cancel() {
        val target = weakTarget.get()?: return
        target.onDeniedForFileRead()
    }

    override fun grant() {
        val target = weakTarget.get()?: return
        target.downloadFile(attachment)
    }
}
