/*
 * Adapter delegate that shows each Attachment in a mixed-item list as a row with its file name and
 * a remove icon. Tapping remove passes the row's current adapter position to the owner's callback.
 */
package ru.brivavia.publications.publication.delegates

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hannesdorfmann.adapterdelegates4.AbsListItemAdapterDelegate

import org.jetbrains.anko.onClick

import ru.cherkizovo.R
import ru.brivavia.domain.publications.Attachment

class AttachedFilesDelegate (context: Context, private val callback: (position: Int) -> Unit) :
        AbsListItemAdapterDelegate<Attachment, Any, AttachedFilesDelegate.Holder>() {
    private var inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Claims only Attachment items; other item types are left to other delegates.
     */
    override fun isForViewType(item: Any, items: MutableList<Any>, position: Int) = item is Attachment

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvFileName: TextView = itemView.findViewById(R.id.tvFileName)
        val ivRemove: ImageView = itemView.findViewById(R.id.ivRemove)
    }

    override fun onCreateViewHolder(parent: ViewGroup): Holder {
        val holder = Holder(inflater.inflate(R.layout.item_attach_file, parent, false))
        // The listener is set once per holder and reads bindingAdapterPosition at click time, so
        // it follows moved rows; it can be RecyclerView.NO_POSITION (-1) while the row is being
        // removed.
        holder.ivRemove.onClick { callback(holder.bindingAdapterPosition) }
        return holder
    }

    override fun onBindViewHolder(item: Attachment, holder: Holder, payloads: MutableList<Any>) {
        holder.tvFileName.text = item.name
    }
}
