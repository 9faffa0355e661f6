/*
 * Keeps a file download waiting on the storage permission: proceed asks again, grant runs the
 * download with the saved file, and cancel reports a denial.
 */
package ru.brivavia.group.docs

import java.lang.ref.WeakReference

import permissions.dispatcher.GrantableRequest

import ru.brivavia.domain.publications.Attachment

internal class GroupDocsFragmentNeedsDownloadFilePermissionRequest(target: GroupDocsFragment, private val file: Attachment) : GrantableRequest {
    /**
     * Held weakly so that a pending request never keeps a gone fragment alive; each callback then
     * returns without effect.
     */
    private val weakTarget: WeakReference<GroupDocsFragment> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        target.requestPermissions(PERMISSION_NEEDSDOWNLOADFILE, REQUEST_NEEDSDOWNLOADFILE)
    }

    override fun cancel() {
        val target = weakTarget.get() ?: return
        target.onDeniedForFileRead()
    }

    override fun grant() {
        val target = weakTarget.get() ?: return
        target.needsDownloadFile(file)
    }
}
