/*
 * Extension functions on SingleChatActivity wrap five actions in a permission check. Each action
 * runs at once if its permission is already held; otherwise it requests that permission under its
 * own request code. onRequestPermissionsResult maps the code back to the action. On a grant it
 * runs the action. On a denial it calls onNeverForFileRead when no rationale should be shown, or
 * onDeniedForFileRead otherwise; shared-content loading is the exception and does nothing on
 * denial. Only the download carries an argument, which waits in PENDING_DOWNLOADFILE between the
 * request and the result. Nothing runs after a request unless the activity forwards its results
 * here.
 */
@file:JvmName("SingleChatActivityPermissionsDispatcher")

package ru.brivavia.chat.chats

import androidx.core.app.ActivityCompat

import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

import ru.brivavia.domain.publications.Attachment

/**
 * Shared-content loading is the only action that asks for read access; all the others ask for
 * write access.
 */
private val PERMISSION_LOADSHAREDCONTENT = arrayOf("android.permission.READ_EXTERNAL_STORAGE")

/**
 * Internal so the request object can reuse it in proceed.
 */
internal val PERMISSION_DOWNLOADFILE = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")

/**
 * Request codes 14 to 18 are all distinct, so each result reaches exactly one branch of the when.
 */
private const val REQUEST_LOADSHAREDCONTENT = 15

internal const val REQUEST_DOWNLOADFILE = 14

/**
 * A single file-level slot, shared by every SingleChatActivity instance. A second download asked
 * for before the first result arrives replaces the earlier attachment.
 */
private var PENDING_DOWNLOADFILE: GrantableRequest? = null

fun SingleChatActivity.loadSharedContentWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_LOADSHAREDCONTENT)) {
        loadSharedContent()
    }else {
        ActivityCompat.requestPermissions(this, PERMISSION_LOADSHAREDCONTENT, REQUEST_LOADSHAREDCONTENT)
    }
}

fun SingleChatActivity.downloadFileWithPermissionCheck(attachment: Attachment) {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_DOWNLOADFILE)) {
        downloadFile(attachment)
    }else {
        // Stored before the request is made, so the result handler can find the attachment that
        // triggered it.
        PENDING_DOWNLOADFILE = SingleChatActivityDownloadFilePermissionRequest(this, attachment)
        ActivityCompat.requestPermissions(this, PERMISSION_DOWNLOADFILE, REQUEST_DOWNLOADFILE)
    }
}

fun SingleChatActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    // Request codes not listed here fall through with no effect.
    when (requestCode) {
        // A denied shared-content request has no else branch, so the user gets no callback.
        REQUEST_LOADSHAREDCONTENT ->
            if(PermissionUtils.verifyPermissions(*grantResults)){
                loadSharedContent()
            }
        REQUEST_DOWNLOADFILE -> {
            if(PermissionUtils.verifyPermissions(*grantResults)){
                // grant goes through the weak reference, so the download is dropped if the
                // activity no longer exists.
                PENDING_DOWNLOADFILE?.grant()
            }else{
                // After a denial, a false rationale flag typically means the user chose not to be
                // asked again, which takes the "never" path.
                if(!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_DOWNLOADFILE)){
                    onNeverForFileRead()
                }else{
                    onDeniedForFileRead()
                }
            }
            // Cleared after both a grant and a denial, so a stale attachment cannot be replayed by
            // a later result.
            PENDING_DOWNLOADFILE = null
        }
        // The file chooser, photo and video branches handle denial the same way as the download,
        // but they have no stored argument.
        REQUEST_OPENFILECHOOSER ->
            if(PermissionUtils.verifyPermissions(*grantResults)){
                openFileChooser()
            }else{
                if(!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_OPENFILECHOOSER)){
                    onNeverForFileRead()
                }else{
                    onDeniedForFileRead()
                }
            }
        REQUEST_OPENATTACHPHOTO ->
            if(PermissionUtils.verifyPermissions(*grantResults)){
                openAttachPhoto()
            }else{
                if(!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_OPENATTACHPHOTO)){
                    onNeverForFileRead()
                }else{
                    onDeniedForFileRead()
                }
            }
        REQUEST_OPENATTACHVIDEO ->
            if(PermissionUtils.verifyPermissions(*grantResults)){
                openAttachVideo()
            }else{
                if(!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_OPENATTACHVIDEO)){
                    onNeverForFileRead()
                }else{
                    onDeniedForFileRead()
                }
            }
    }
}

private val PERMISSION_OPENFILECHOOSER = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")

private const val REQUEST_OPENFILECHOOSER = 18
fun SingleChatActivity.openFileChooserWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_OPENFILECHOOSER)) {
        openFileChooser()
    }else {
        ActivityCompat.requestPermissions(this, PERMISSION_OPENFILECHOOSER, REQUEST_OPENFILECHOOSER)
    }
}

private val PERMISSION_OPENATTACHPHOTO = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")

private const val REQUEST_OPENATTACHPHOTO = 16
fun SingleChatActivity.openAttachPhotoWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_OPENATTACHPHOTO)) {
        openAttachPhoto()
    }else {
        ActivityCompat.requestPermissions(this, PERMISSION_OPENATTACHPHOTO, REQUEST_OPENATTACHPHOTO)
    }
}

private val PERMISSION_OPENATTACHVIDEO = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")

private const val REQUEST_OPENATTACHVIDEO = 17
fun SingleChatActivity.openAttachVideoWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_OPENATTACHVIDEO)) {
        openAttachVideo()
    }else {
        ActivityCompat.requestPermissions(this, PERMISSION_OPENATTACHVIDEO, REQUEST_OPENATTACHVIDEO)
    }
}
