/*
 * Binds one Post.Comment row inside a DelegationAdapter list. onCreateViewHolder inflates the row
 * once and wires its clicks to the Callback, and onBindViewHolder refills every view each time the
 * row is reused. Each holder owns two nested adapters: a three-column grid for photos and videos,
 * and a vertical list for other attachments. Both are refilled on every bind. myUserId is set from
 * outside and only affects which like icon is drawn.
 */
package ru.brivavia.publications.publication.delegates

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import org.jetbrains.anko.onClick

import ru.cherkizovo.R
import ru.brivavia.base.DelegationAdapter
import ru.brivavia.base.extensions.fromHtmlCompat
import ru.brivavia.data.network.ImageLoader
import ru.brivavia.domain.publications.Attachment
import ru.brivavia.domain.publications.Post
import ru.brivavia.publications.FileAttachmentDelegate
import ru.brivavia.publications.LikesProcessor
import ru.brivavia.utils.LocaleProvider

/**
 * One comment: author, date, text, its photos and videos as a grid, its other files as a list, and
 * the like counter. A long press asks for the comment's actions.
 */
class CommentDelegate(
    context: Context,
    private val callback: Callback
) : AbsListItemAdapterDelegate<Post.Comment, Any, CommentDelegate.Holder>() {

    /**
     * Built once from the constructor context and reused for every row this delegate inflates.
     */
    private val inflater = LayoutInflater.from(context)

    /**
     * Stays -1 until the screen knows its user; it only colours the comments this user liked.
     */
    internal var myUserId = -1L

    /**
     * Claims every Post.Comment in the mixed item list, and nothing else.
     */
    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int) = item is Post.Comment

    /**
     * Listeners are attached here, once per holder, not in bind. They read bindingAdapterPosition
     * at click time, so a recycled or moved row reports its current position. That position can be
     * RecyclerView.NO_POSITION while the row is being removed, and it is passed on as it is.
     */
    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val holder = Holder(inflater.inflate(R.layout.item_publication_comment, parent, false), callback)
        holder.run {
            ivAvatar.onClick { callback.onCommentUserClick(bindingAdapterPosition) }
            tvName.onClick { callback.onCommentUserClick(bindingAdapterPosition) }
            tvLikes.onClick { callback.onCommentLikeClick(bindingAdapterPosition) }
            itemView.setOnLongClickListener {
                callback.onCommentLongClick(bindingAdapterPosition)
                true
            }
        }
        return holder
    }

    /**
     * Every view, including visibility and the like icon, is set on each bind, because the holder
     * may have shown another comment before. Payloads are ignored, so a partial update rebinds the
     * whole row.
     */
    override fun onBindViewHolder(item: Post.Comment, holder: Holder, payloads: MutableList<Any>) {
        ImageLoader.loadAsCircular(holder.ivAvatar, item.author.photoUrl, R.drawable.bg_members_placeholder)
        holder.tvName.text = item.author.fullName
        holder.tvDate.text = LocaleProvider.getFormattedDate(item.createdAt)
        holder.tvText.text = item.bodyHtml.fromHtmlCompat()
        // A blank body hides the text view, so a comment with only photos shows just the grid.
        holder.tvText.visibility = if (item.bodyHtml.isBlank()) View.GONE else View.VISIBLE

        // Photos and videos go to the grid; everything else is a downloadable file.
        val (media, files) = (item.attachedFiles?.attachment ?: emptyList())
            .partition { it.isImage() || it.isVideo }
        // Stored on the holder because the media click lambda was created once in init and reads
        // this field at click time. It therefore gets the current comment's list, not the first
        // one bound.
        holder.media = media
        holder.mediaAdapter.replaceAll(media)
        holder.rvMedia.visibility = if (media.isEmpty()) View.GONE else View.VISIBLE
        holder.filesAdapter.replaceAll(files)
        holder.rvFiles.visibility = if (files.isEmpty()) View.GONE else View.VISIBLE

        // A count of zero leaves the label empty instead of showing "0".
        holder.tvLikes.text = if (item.likes.count > 0) item.likes.count.toString() else ""
        // The heart goes at the start side of the label. The three zeros clear the top, end and
        // bottom drawables.
        holder.tvLikes.setCompoundDrawablesWithIntrinsicBounds(
            if (LikesProcessor.isLikedByMe(myUserId, item)) R.drawable.ic_liked_active else R.drawable.ic_liked_inactive,
            0, 0, 0)
    }

    /**
     * Looks up its views once. It builds its nested adapters in init with the callback, so they
     * live exactly as long as the holder.
     */
    class Holder(itemView: View, callback: Callback) : RecyclerView.ViewHolder(itemView) {
        val ivAvatar: ImageView = itemView.findViewById(R.id.ivCommentAvatar)
        val tvName: TextView = itemView.findViewById(R.id.tvCommentName)
        val tvDate: TextView = itemView.findViewById(R.id.tvCommentDate)
        val tvText: TextView = itemView.findViewById(R.id.tvCommentText)
        val tvLikes: TextView = itemView.findViewById(R.id.tvCommentLikes)
        val rvMedia: RecyclerView = itemView.findViewById(R.id.rvCommentMedia)
        val rvFiles: RecyclerView = itemView.findViewById(R.id.rvCommentFiles)
        val mediaAdapter = DelegationAdapter()
        val filesAdapter = DelegationAdapter()
        var media: List<Attachment> = emptyList()

        init {
            val context = itemView.context
            // The grid reports an index within media. For example, tapping the third photo calls
            // onCommentMediaClick(media, 2), so the receiver gets the whole list plus the starting
            // index.
            mediaAdapter.delegatesManager.addDelegate(MediaAttachmentDelegate(context) { callback.onCommentMediaClick(media, it) })
            // Files are resolved by index from filesAdapter.items and cast to Attachment, which
            // holds because bind fills it only with the files partition.
            filesAdapter.delegatesManager.addDelegate(FileAttachmentDelegate(context, {
                callback.onCommentFileClick(filesAdapter.items[it] as Attachment)
            }))
            // Three media cells per row.
            rvMedia.layoutManager = GridLayoutManager(context, 3)
            rvMedia.adapter = mediaAdapter
            rvFiles.layoutManager = LinearLayoutManager(context)
            rvFiles.adapter = filesAdapter
        }
    }

    /**
     * The positions in the first three methods are positions in the outer comment list. In
     * onCommentMediaClick the position is an index into media.
     */
    interface Callback {
        fun onCommentUserClick(position: Int)
        fun onCommentLikeClick(position: Int)
        fun onCommentLongClick(position: Int)
        fun onCommentMediaClick(media: List<Attachment>, position: Int)
        fun onCommentFileClick(attachment: Attachment)
    }
}
