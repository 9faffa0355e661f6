/*
 * Shows a message's image attachments in a RecyclerView, one Fresco drawee view per row. Each
 * holder gets one click listener that passes the whole attachment list and the clicked row's
 * position to the optional callback. Binding picks a loader by the URL's form: values starting
 * with "/" are read as local files and downscaled, and anything else goes straight to the drawee
 * view. Rows come from the inherited `items` list.
 */
package ru.brivavia.chat.chats.single.delegates

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder

import java.io.File
import java.lang.ref.WeakReference

import ru.cherkizovo.R
import ru.brivavia.base.BaseAdapter
import ru.brivavia.domain.publications.Attachment
import ru.brivavia.domain.publications.Post

import timber.log.Timber

open class MessageImageAdapter(context: Context, private val callback: MessageImageAdapter.Callback?) :
        BaseAdapter<Attachment, MessageImageAdapter.FileHolder>() {

    protected val inflater: LayoutInflater = LayoutInflater.from(context)
    protected val context: WeakReference<Context> = WeakReference(context)

    /**
     * Read once and cut to whole pixels; it is used as both the width and the height of the
     * local-file resize.
     */
    private val imageSize = context.resources.getDimension(R.dimen.attachment_image_size).toInt()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageImageAdapter.FileHolder {
        val view = inflater.inflate(R.layout.item_message_attach_image, parent, false)
        val holder = MessageImageAdapter.FileHolder(view)
        holder.itemView.setOnClickListener {
            // The position is read when the click happens, not when the row is bound, so it
            // follows later inserts and removals.
            callback?.onImageClick(items, holder.adapterPosition)
        }
        return holder
    }

    override fun onBindViewHolder(holder: MessageImageAdapter.FileHolder, position: Int) {
        val item = items[position]
        // Each attachment must have an image with a large URL, or binding throws
        // NullPointerException.
        val image: Post.Image = item.image!!
        Timber.i("Image url: " + image.urlLarge)
        val url = image.urlLarge!!
        // For example, "/sdcard/a.jpg" takes this branch, while a remote URL takes the other.
        if (url.startsWith("/")) {
            // Local file path: load from disk, downscaled to the attachment size
            val uri = Uri.fromFile(File(url))
            val request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(ResizeOptions(imageSize, imageSize))
                    .build()
            val controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.sdvPhoto.getController())
                    .setImageRequest(request)
                    .build()
            holder.sdvPhoto.setController(controller)
        } else {
            Timber.i("Loading here")
            holder.sdvPhoto.setImageURI(url)
        }
    }

    class FileHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var sdvPhoto: SimpleDraweeView = itemView.findViewById<View>(R.id.ivImageOne) as SimpleDraweeView

    }

    interface Callback {

        fun onImageClick(attachment: List<Attachment>, position: Int)

    }

}
