/*
 * Draws each Attachment item of a list as a row showing its file name, and reports taps as adapter
 * positions. The listeners are fixed when the holder is created and read bindingAdapterPosition at
 * click time, so a recycled row reports its current position. Binding only sets the name.
 */
package ru.brivavia.publications

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import ru.cherkizovo.R
import ru.brivavia.domain.publications.Attachment

/**
 * A file attached to a post: its name opens it. In [deleteMode] a cross removes it from the list.
 * Both report the adapter position.
 */
class FileAttachmentDelegate(
        context: Context,
        private val callback: (position: Int) -> Unit,
        private val deleteMode: Boolean = false,
        private val onDeleteClickListener: ((position: Int) -> Unit)? = null
) : AbsListItemAdapterDelegate<Attachment, Any, FileAttachmentDelegate.Holder>() {

    private val inflater = LayoutInflater.from(context)

    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int) = item is Attachment

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val holder = Holder(inflater.inflate(R.layout.item_attach_file, parent, false))
        holder.itemView.setOnClickListener { callback(holder.bindingAdapterPosition) }
        // deleteMode is fixed for the whole delegate, so the cross's visibility is set once per
        // holder rather than on every bind.
        holder.ivRemove.visibility = if (deleteMode) View.VISIBLE else View.GONE
        // Without onDeleteClickListener a tap on the cross does nothing. Outside deleteMode the
        // cross is gone anyway.
        holder.ivRemove.setOnClickListener { onDeleteClickListener?.invoke(holder.bindingAdapterPosition) }
        return holder
    }

    override fun onBindViewHolder(item: Attachment, holder: Holder, payloads: MutableList<Any>) {
        holder.tvFileName.text = item.name
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvFileName: TextView = itemView.findViewById(R.id.tvFileName)
        val ivRemove: ImageView = itemView.findViewById(R.id.ivRemove)
    }
}
