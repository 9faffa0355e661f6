package ru.brivavia.publications.publication

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.fullscreenimage.FullScreenActivity
import ru.brivavia.fullscreenimage.FullscreenData
import ru.brivavia.publications.publication.delegates.AttachedFilesDelegate
import ru.brivavia.publications.publication.delegates.AttachedMediaDelegate
import ru.brivavia.publications.publication.delegates.LocalMediaBinder

/**
 * The attachments of a post or comment being written: photos and videos in a horizontal list (a tap opens them
 * fullscreen), files in a vertical one. Removing the last attachment of a list hides that list. With removeRequest
 * the fullscreen gallery opens in remove mode for a result under that request code.
 */
fun Activity.initAttachmentLists(mediaAdapter: DelegationAdapter, rvMedia: RecyclerView,
                                 filesAdapter: DelegationAdapter, rvFiles: RecyclerView, removeRequest: Int? = null) {
    mediaAdapter.delegatesManager.addDelegate(AttachedMediaDelegate(this, LocalMediaBinder, LocalMediaBinder,
        { position -> removeAttachment(mediaAdapter, rvMedia, position) },
        { position ->
            val photos = mediaAdapter.items.map { FullscreenData(it.toString(), null) }
            if (removeRequest == null) startActivity(FullScreenActivity.createIntent(this, photos, position))
            else startActivityForResult(FullScreenActivity.createIntent(this, photos, position, true), removeRequest)
        }))
    rvMedia.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
    rvMedia.adapter = mediaAdapter
    filesAdapter.delegatesManager.addDelegate(AttachedFilesDelegate(this) { position ->
        removeAttachment(filesAdapter, rvFiles, position)
    })
    rvFiles.layoutManager = LinearLayoutManager(this)
    rvFiles.adapter = filesAdapter
}

private fun removeAttachment(attachments: DelegationAdapter, list: RecyclerView, position: Int) {
    if (position == RecyclerView.NO_POSITION) return
    attachments.remove(position)
    if (attachments.isEmpty) list.visibility = View.GONE
}
