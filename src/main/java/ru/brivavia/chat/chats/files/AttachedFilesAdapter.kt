/*
 * Shows attached file URIs as rows labelled with their last path segment and lets the user drop
 * one through its remove icon. A tap takes the URI out of the inherited items list, passes its
 * string form to the Callback, then animates the row away.
 */
package ru.brivavia.chat.chats.files

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import ru.cherkizovo.R
import ru.brivavia.base.BaseAdapter

open class AttachedFilesAdapter(context: Context, private val callback: Callback) : BaseAdapter<Uri, AttachedFilesAdapter.ImageItemHolder>() {
    protected val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Holding the context weakly lets it be collected while the adapter lives, so get() may return
     * null.
     */
    protected val context: WeakReference<Context> = WeakReference(context)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ImageItemHolder {
        val holder = ImageItemHolder(inflater.inflate(R.layout.item_attach_file, viewGroup, false))
        holder.itemView.findViewById<ImageView>(ru.brivavia.app.R.id.ivRemove).setOnClickListener { _ ->
            val adapterPosition: Int = holder.adapterPosition
            // The holder may already be detached, e.g. on a second tap during the removal animation
            if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            // Removing from items before notifying keeps the count in step; removing position 2 of
            // 5 leaves 4 rows and shifts later ones up.
            callback.onFileRemoved(items.removeAt(adapterPosition).toString())
            notifyItemRemoved(adapterPosition)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ImageItemHolder, position: Int) {
        val item = getItem(position)
        // A URI ending in /docs/report.pdf shows report.pdf.
        holder.itemView.findViewById<TextView>(ru.brivavia.app.R.id.tvFileName).text = item!!.lastPathSegment
    }

    interface Callback {
        /**
         * Receives the removed URI's toString() form, not a resolved file path.
         */
        fun onFileRemoved(path: String)
    }

    class ImageItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
